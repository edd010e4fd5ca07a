package ir.sellario.cryptowake2.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.dialog.InitialPrefDialog;
import app.font.ImageUtils;

import app.callbacks.TweakDialogFragment;
import app.callbacks.TweakOnDialogFragment;
import app.settings.SettingsStore;
import app.settings.SettingsStore2;
import app.style.StylePagerAdapter;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.Permission_Activities.Get_Permissions;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;
import ir.sellario.cryptowake2.services.Service_Initial;
import themes.BackgroundsFragment;
import themes.SavedThemesFragment;
import themes.ThemesFragment;

/**
 * The app's home screen: loads the settings at start, runs the first-run wizard, starts the
 * keep-alive service when the AOD is on, hosts the theme tabs and leads to the settings menu.
 */
public class MainActivity extends AppCompatActivity implements ThemesFragment.ThemesListener,
        SavedThemesFragment.SavedThemesListener, BackgroundsFragment.BackgroundsListener {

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
            return;
        }
        // the instant-lock prompt, once ReceiverScreenStatus has detected an instant lock; when the
        // receiver has already turned the overlay tweak on, the note that it is on (OK only closes
        // it, so it is marked shown here)
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Instant_Lock_Detected", false)
                && !getSharedPreferences("Usage", MODE_PRIVATE).getBoolean("Shown_Instant_Lock_Message", false)) {
            if (SettingsStore.enableOverlayTrick) {
                TweakOnDialogFragment.newInstance().show(getFragmentManager(), "tweak_on");
                getSharedPreferences("Usage", MODE_PRIVATE).edit().putBoolean("Shown_Instant_Lock_Message", true).apply();
            } else TweakDialogFragment.newInstance().show(getFragmentManager(), "tweak");
        }
        // theme tabs: Built-In, Local (saved), BGs
        ViewPager themePager = findViewById(R.id.theme_pager);
        themePager.setAdapter(new StylePagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.theme_tabs)).setupWithViewPager(themePager);
        // the theme questionnaire, once the wizard is done, until it has set Theme_Initialized
        if (savedInstanceState == null && SettingsStore.initialized
                && !PreferenceManager.getDefaultSharedPreferences(this).contains("Theme_Initialized")) {
            InitialPrefDialog.newInstance().show(getFragmentManager(), "initial_pref");
        }
    }

    /** Saves the current settings as the theme file the Local tab packs into a .cwx. */
    public boolean hasSavedTheme() {
        return new SettingsStore2(this).saveTheme("theme.th", true, false);
    }

    /**
     * After ScreenShotDelay, pictures the screen as the saved theme's preview (image_big.png and
     * image_small.png beside theme.th), then brings this screen back to the front, where the Local
     * tab asks for the theme's name (SettingsStore.showSaveDialog).
     */
    public void startScreenshotMode() {
        View screen = getWindow().getDecorView();
        screen.postDelayed(() -> {
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File themeCache = getDir("theme_cache", MODE_PRIVATE);
            try (FileOutputStream big = new FileOutputStream(new File(themeCache, "image_big.png"));
                 FileOutputStream small = new FileOutputStream(new File(themeCache, "image_small.png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, big);
                ImageUtils.scaleKeepAspect(shot, 300).compress(Bitmap.CompressFormat.PNG, 100, small);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SettingsStore.showSaveDialog = true;
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }, SettingsStore.screenShotDelay);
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
