package ir.sellario.cryptowake2.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import androidx.preference.PreferenceManager;

import app.callbacks.TweakDialogFragment;
import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.Permission_Activities.Get_Permissions;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;
import ir.sellario.cryptowake2.services.Service_Initial;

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
        if (SettingsStore.serviceAodEnabled)
            ContextCompat.startForegroundService(this, new Intent(this, Service_Initial.class));
        // first run: the permission wizard, which comes back here when done
        if (!SettingsStore.initialized) {
            startActivity(new Intent(this, Get_Permissions.class));
            finish();
        }
        // the instant-lock prompt, once ReceiverScreenStatus has detected an instant lock
        else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Instant_Lock_Detected", false)
                && !getSharedPreferences("Usage", MODE_PRIVATE).getBoolean("Shown_Instant_Lock_Message", false)) {
            TweakDialogFragment.newInstance().show(getFragmentManager(), "tweak");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.settings_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, Preferences_Menu.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
