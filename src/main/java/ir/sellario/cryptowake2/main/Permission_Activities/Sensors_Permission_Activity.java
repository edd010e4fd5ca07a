/*
 * Shows an intro screen asking for the activity-recognition permission used by the pedometer, and
 * records the outcome in SettingsStore and default SharedPreferences. An optional ENABLE_WIDGET
 * boolean extra decides whether a grant also switches the pedometer on. The allow button opens the
 * system dialog, and onRequestPermissionsResult stores the result. onResume runs again once the
 * dialog closes; it restarts Service_Initial when the pedometer is enabled and closes the screen.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import app.font.FontLoader;
import app.settings.SettingsStore;

import androidx.core.content.ContextCompat;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.services.Service_Initial;

public class Sensors_Permission_Activity extends AppCompatActivity {

    private Context activityContext;
    private LinearLayout backgroundLayout;
    private TextView titleView, descriptionView;
    private Button allowButton;
    private ImageView introImage;
    private Typeface thickFont, thinFont;
    /**
     * Only this code is accepted by onRequestPermissionsResult; any other code arriving there
     * throws IllegalStateException.
     */
    private final int sensorsRequestCode = 102;
    /**
     * Stays false when the starting intent has no extras or no ENABLE_WIDGET key.
     */
    private boolean widgetEnabled = false;
    /**
     * Created once in onCreate and reused for each write; every put is followed by apply.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Needs API 29, because ACTIVITY_RECOGNITION is a runtime permission only from then on; on
     * older devices the button does nothing and onResume closes the screen.
     */
    private void requestSensorsPermission(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("SENSORS-ACT", "No Permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                        sensorsRequestCode);
            } else {
                Log.d("SENSORS-ACT", "Has Permission!");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_screen);
        activityContext = this;

        backgroundLayout = findViewById(R.id.background);
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(activityContext).edit();

        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null){
            widgetEnabled = extraBundle.getBoolean("ENABLE_WIDGET");
        }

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
        titleView.setText(R.string.intro_sensors);
        descriptionView.setText(R.string.intro_sensors_desc);
        introImage.setImageResource(R.drawable.intro_sensors);
        introImage.setPadding(40,5,40,5);

        allowButton.setOnClickListener(view -> requestSensorsPermission(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case sensorsRequestCode: {
                // An empty grantResults array, as when the dialog is interrupted, counts as a
                // refusal and goes to the else branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The pedometer flag is only stored here when started with ENABLE_WIDGET
                    if(!widgetEnabled) return;
                    // Persisted and mirrored into SettingsStore, so the onResume that follows sees
                    // pedometerEnabled as true and starts the service.
                    prefsEditor.putBoolean("Pedometer_Enabled", true).apply();
                    SettingsStore.pedometerEnabled = true;
                } else {
                    // A refusal stores Pedometer_Enabled as false whether or not ENABLE_WIDGET was
                    // set; SettingsStore.pedometerEnabled is not changed here.
                    Toast.makeText(activityContext,
                            "Unable to activate PEDOMETER because permission is not granted",
                            Toast.LENGTH_LONG).show();
                    prefsEditor.putBoolean("Pedometer_Enabled", false).apply();
                }
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 29 the permission is granted at install, so there is nothing to ask.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) finish();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // While the permission is missing, the screen stays open for another tap.
            if (checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                // Service_Initial is restarted only when the pedometer is enabled in SettingsStore. The
                // screen closes either way once the permission is held.
                if (SettingsStore.pedometerEnabled){
                    // Stopping first and then starting with a fresh intent makes any running
                    // instance start over, rather than only receive a second start.
                    Intent serviceIntent = new Intent(activityContext, Service_Initial.class);
                    activityContext.stopService(serviceIntent);

                    serviceIntent = new Intent(activityContext, Service_Initial.class);

                    // From API 26 the service is started through startForegroundService; older
                    // versions use plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        activityContext.startForegroundService(serviceIntent);
                    else
                        activityContext.startService(serviceIntent);

                }
                finish();
            }
        }
    }
}
