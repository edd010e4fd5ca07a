/*
 * Shows an intro screen asking for microphone recording permission and closes itself once
 * RECORD_AUDIO is granted. The allow button opens the system dialog. The activity resumes after
 * that dialog closes, and onResume finishes the screen if the grant is there.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.font.FontLoader;

import androidx.core.content.ContextCompat;

import ir.sellario.cryptowake2.R;

public class Recording_Permission_Activity extends AppCompatActivity {

    private Context activityContext;
    private LinearLayout backgroundLayout;
    private TextView titleView, descriptionView;
    private Button allowButton;
    private ImageView introImage;
    private Typeface thickFont, thinFont;
    /**
     * Request code for the RECORD_AUDIO dialog; the grant is read through onResume instead of a
     * result callback.
     */
    private final int recordingRequestCode = 111;

    /**
     * Asks only when RECORD_AUDIO is currently denied and the device runs API 23 or later;
     * otherwise a tap does nothing.
     */
    private void requestRecordingPermission(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED){
                String [] permissions = {Manifest.permission.RECORD_AUDIO};
                requestPermissions(permissions, recordingRequestCode);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the intro_screen layout with the other permission screens; only the texts and the
        // image set below differ.
        setContentView(R.layout.intro_screen);
        activityContext = this;

        backgroundLayout = findViewById(R.id.background);

        //region Typeface
        FontLoader fontLoader = new FontLoader();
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
        titleView.setText(R.string.intro_recording);
        descriptionView.setText(R.string.intro_recording_desc);
        introImage.setImageResource(R.drawable.intro_recording);
        introImage.setPadding(40,5,40,5);

        // Each tap re-runs the check, so pressing after a refusal opens the dialog again for as
        // long as the system still allows it.
        allowButton.setOnClickListener(view -> requestRecordingPermission(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the permission is granted at install, so there is nothing to ask.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) finish();
        // With the permission still missing, the screen stays up for another try of the allow
        // button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                finish();
            }
        }
    }
}
