/*
 * Listens for the system-dialogs-closing broadcast and turns its reason extra into callback calls.
 * Between start and stop the receiver is registered on the given context, and any other reason is
 * ignored.
 */
package home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ir.sellario.cryptowake2.main.MainActivity;

/**
 * Watches the home and recent-apps keys through ACTION_CLOSE_SYSTEM_DIALOGS: home reports
 * onFailure, recent apps (a long home press on older devices) reports onSuccess.
 */
public class HomeWatcher {
    private final Context context;
    /**
     * Set at any time. While it is null, broadcasts are dropped.
     */
    private MainActivity.ProgressCallback callback;
    /**
     * Makes repeated start or stop calls no-ops. Unregistering a receiver that is not registered
     * would throw IllegalArgumentException.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts without a reason extra are ignored, as are broadcasts that arrive before
            // a callback is set.
            if (reason == null || callback == null) return;
            if (reason.equals("homekey")) callback.onFailure();
            else if (reason.equals("recentapps")) callback.onSuccess();
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setCallback(MainActivity.ProgressCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (registered) return;
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registered = true;
    }

    public void stop() {
        if (!registered) return;
        context.unregisterReceiver(receiver);
        registered = false;
    }
}
