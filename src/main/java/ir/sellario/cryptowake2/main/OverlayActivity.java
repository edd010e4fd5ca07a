/*
 * Full-screen activity that can show over the lock screen and closes when a local "close"
 * broadcast arrives or its close text is tapped. onCreate registers the receiver and starts a
 * HomeWatcher whose callbacks only log, and onDestroy stops the watcher and unregisters the
 * receiver. Window flags, the layout and navigation hiding each depend on a SettingsStore flag
 * read at creation, while immersive mode is reapplied on every resume. Home, menu and back key
 * presses are consumed in onKeyDown.
 */
package ir.sellario.cryptowake2.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import home.HomeWatcher;

import ir.sellario.cryptowake2.R;

import app.settings.SettingsStore;

public class OverlayActivity extends Activity {
    private static final String TAG = "OverlayActivity";

    private Activity activity;
    private LocalBroadcastManager receiverManager;
    private HomeWatcher homeWatcher;
    /**
     * Acts only on the "close" action and unregisters itself before finishing, so later close
     * broadcasts no longer reach the finishing activity.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("close")) {
                Log.d(TAG, "---- Finish Command Received ----");
                receiverManager.unregisterReceiver(closeReceiver);
                activity.finish();
            }
        }
    };

    /**
     * setSystemUiVisibility replaces the whole flag value, so immersive mode set later in onResume
     * supersedes these flags when it is enabled.
     */
    private void hideNavigation() {
        final int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(options);
    }

    /**
     * Called from onResume so the sticky immersive full-screen flags are set again each time the
     * activity comes back.
     */
    private void enableImmersiveMode() {
        int immersiveOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(immersiveOptions);
    }

    private void closeOverlay(View view) {
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        Log.i(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "BACK BUTTON PRESSED");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "---- onCreate ----");
        super.onCreate(savedInstanceState);
        activity = this;

        // Initialize and start "Home Button Pressed" controller.
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setCallback(new MainActivity.ProgressCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "HOME BUTTON HOMEWATCHER LONG");
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "HOME BUTTON HOMEWATCHER");

            }
        });
        homeWatcher.start();

        // Initialize and register the local broadcast receiver to receive close commands.
        receiverManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("close");
        receiverManager.registerReceiver(closeReceiver, filter);

        // The window always shows when locked and is always full screen; keep-screen-on is added
        // only when enableFlagFullScreen is set.
        int layoutFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (SettingsStore.enableFlagFullScreen) {
            layoutFlags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }

        getWindow().addFlags(layoutFlags);

        // Without overlayLayoutEnabled no content view is set, so there is no close text to tap.
        if (SettingsStore.overlayLayoutEnabled) {
            setContentView(R.layout.overlay_activity);
            TextView closeButton = (TextView) findViewById(R.id.text_close);
            closeButton.setOnClickListener(this::closeOverlay);
        }

        if (SettingsStore.hideNavigationBar) hideNavigation();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "---- onDestroy ----");
        super.onDestroy();
        homeWatcher.stop();
        receiverManager.unregisterReceiver(closeReceiver);
    }

    /**
     * Returning true consumes home, menu and back, so their default handling, such as back
     * finishing the activity, does not run; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                Log.i(TAG, "HOME BUTTON");
                return true;
            case KeyEvent.KEYCODE_MENU:
                Log.i(TAG, "MENU BUTTON");
                return true;
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "BACK BUTTON");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "---- onPause ----");
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "---- onRestoreInstanceState ----");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "---- onResume ----");

        if (SettingsStore.enableFlagImmersive) enableImmersiveMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "---- onStart ----");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "---- onStop ----");
    }
}
