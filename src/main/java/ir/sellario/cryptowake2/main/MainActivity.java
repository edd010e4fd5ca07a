package ir.sellario.cryptowake2.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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
    }
}
