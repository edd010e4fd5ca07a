package ir.sellario.cryptowake2.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.PreferenceManager;

import app.callbacks.TweakDialogFragment;
import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;

/**
 * The app's home screen: loads the settings at start, runs the first-run wizard, starts the
 * keep-alive service when the AOD is on, hosts the theme tabs and leads to the settings menu.
 */
public class MainActivity extends AppCompatActivity {

    /** Told by HomeWatcher when the home or recents key is pressed. */
    public interface ProgressCallback {
        void onSuccess();
        void onFailure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsStore.settingsInstance = new SettingsStore(getApplicationContext());
        SettingsStore.loadPrefs(getApplicationContext());
        setContentView(R.layout.activity_main);
        // the instant-lock prompt, once ReceiverScreenStatus has detected an instant lock
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Instant_Lock_Detected", false)
                && !getSharedPreferences("Usage", MODE_PRIVATE).getBoolean("Shown_Instant_Lock_Message", false)) {
            TweakDialogFragment.newInstance().show(getFragmentManager(), "tweak");
        }
    }
}
