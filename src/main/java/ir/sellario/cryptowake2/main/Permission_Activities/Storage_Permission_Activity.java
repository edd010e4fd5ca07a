/*
 * Shows an intro screen asking for external storage read and write access and closes itself once
 * both are granted. The allow button asks for the two permissions together. The outcome is read in
 * onResume, which runs again after the system dialog closes.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.font.FontLoader;

import androidx.core.content.ContextCompat;

import ir.sellario.cryptowake2.R;

public class Storage_Permission_Activity extends AppCompatActivity {

    private Context activityContext;
    private LinearLayout backgroundLayout;
    private TextView titleView, descriptionView;
    private Button allowButton;
    private ImageView introImage;
    private Typeface thickFont, thinFont;
    /**
     * The grant is read by onResume, so this code only tags the request.
     */
    private int storageRequestCode = 101;

    /**
     * Asks when either permission is missing and requests read and write together in one dialog;
     * when both are held it only logs, and below API 23 it does nothing.
     */
    private void requestStoragePermission(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("STORAGE-ACT", "No Permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storageRequestCode);
            } else Log.d("STORAGE-ACT", "Has Permission!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_screen);
        activityContext = this;

        backgroundLayout = findViewById(R.id.background);

        //region Typeface
        FontLoader fontLoader = new FontLoader();
        // Both typefaces come from font names stored as string resources: thick for the title and
        // thin for the description.
        thickFont = fontLoader.loadTypeface(activityContext, getString(R.string.Font_Permissions_Thick));
        thinFont = fontLoader.loadTypeface(activityContext, getString(R.string.Font_Permissions_Thin));
        //endregion

        titleView = findViewById(R.id.title);
        titleView.setTypeface(thickFont);
        descriptionView = findViewById(R.id.description);
        descriptionView.setTypeface(thinFont);
        introImage = findViewById(R.id.img_intro);

        allowButton = findViewById(R.id.btn_allow);
        allowButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
        allowButton.setText(getString(R.string.intro_allow));
        allowButton.setEnabled(true);

        backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        titleView.setText(R.string.intro_storage);
        descriptionView.setText(R.string.intro_storage_desc);
        introImage.setImageResource(R.drawable.intro_storage);
        introImage.setPadding(40,5,40,5);

        // Each tap repeats the check, so a refused request can be retried from the same screen.
        allowButton.setOnClickListener(view -> requestStoragePermission(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the permission is granted at install, so there is nothing to ask.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) finish();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Both must be granted, matching the either-missing test in requestStoragePermission;
            // holding only one keeps the screen open.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }
}
