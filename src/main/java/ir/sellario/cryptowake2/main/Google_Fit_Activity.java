/*
 * Empty activity that only runs the base onCreate and sets no content view.
 */
package ir.sellario.cryptowake2.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Google_Fit_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
