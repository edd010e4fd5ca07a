/*
 * Backs a Quick Settings tile that switches the AOD feature on and off. A click runs toggle, which
 * picks activate or deactivate from the tile's current state. Each of those writes the
 * Service_AOD_Enabled preference and SettingsStore.serviceAodEnabled, starts or stops
 * Service_Initial, repaints the home-screen widget and then pushes the tile. Each time the panel
 * shows the tile, onStartListening resets the tile state from the stored preference, so changes
 * made elsewhere appear there.
 */
package ir.sellario.cryptowake2.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.widget.RemoteViews;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.receivers.ReceiverWidgetProvider;

import app.settings.SettingsStore;
import androidx.core.content.ContextCompat;

public class Service_QSTile extends TileService {
    boolean debug = false;
    /**
     * Does nothing at all when getQsTile returns null, so the preference, the service and the
     * widget all keep their current values.
     */
    private void deactivate() {
        Tile tile = this.getQsTile();
        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (debug) Log.d("Tile", "DEACTIVATED");
        if (tile != null) {
            tile.setIcon(Icon.createWithResource(this, R.drawable.cryptowake_qstile_on));
            tile.setLabel(getString(R.string.qstile_title));
            tile.setState(Tile.STATE_INACTIVE);
            // Service_Widget_Toggle and Service_Widget_Updater share this key, and
            // onStartListening reads it back. SettingsStore.serviceAodEnabled is the in-memory copy and
            // must stay in step with it.
            pref.putBoolean("Service_AOD_Enabled",false).apply();
            SettingsStore.serviceAodEnabled = false;
            stopService(new Intent(this, Service_Initial.class));

            // Builds fresh views that hold only the toggle's color and text, and applies them
            // through the provider's ComponentName, so every placed instance of the widget shows
            // OFF.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
            RemoteViews appWidgetView = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_layout);
            ComponentName watchWidget = new ComponentName(this.getApplicationContext(), ReceiverWidgetProvider.class);
            appWidgetView.setTextColor(R.id.toggle, ContextCompat.getColor(this.getApplicationContext(),R.color.WidgetOff));
            appWidgetView.setTextViewText(R.id.toggle, "AOD\nOFF");
            appWidgetManager.updateAppWidget(watchWidget, appWidgetView);
            // The setters above change only the local Tile object; updateTile pushes them to the
            // system UI.
            tile.updateTile();
        }
    }

    /**
     * Does the reverse of deactivate, and is likewise skipped entirely when the tile is null.
     */
    private void activate() {
        Tile tile = this.getQsTile();
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (tile != null) {
            if (debug) Log.d("Tile", "ACTIVATED");
            tile.setIcon(Icon.createWithResource(this, R.drawable.cryptowake_qstile_on));
            tile.setLabel(getString(R.string.qstile_title));
            tile.setState(Tile.STATE_ACTIVE);
            pref.putBoolean("Service_AOD_Enabled",true).apply();
            SettingsStore.serviceAodEnabled = true;

            Intent i = new Intent(this, Service_Initial.class);
            // From Android O the service is started with startForegroundService, so
            // Service_Initial must call startForeground soon afterwards or the platform raises an
            // error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)getApplicationContext().startForegroundService(i);
            else startService(i);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
            RemoteViews appWidgetView = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_layout);
            ComponentName watchWidget = new ComponentName(this.getApplicationContext(), ReceiverWidgetProvider.class);
            appWidgetView.setTextColor(R.id.toggle, ContextCompat.getColor(this.getApplicationContext(),R.color.WidgetOn));
            appWidgetView.setTextViewText(R.id.toggle, "AOD\nON");
            appWidgetManager.updateAppWidget(watchWidget, appWidgetView);
            tile.updateTile();
        }
    }
    public void toggle() {
        Tile tile = this.getQsTile();
        if (tile != null) {
            // Only STATE_INACTIVE leads to activate; an active or unavailable tile goes to
            // deactivate.
            if(tile.getState() == Tile.STATE_INACTIVE)activate();
            else deactivate();
        }
    }
    @Override
    public void onClick() {
        if (debug) Log.d("Tile", "CLICKED");
        toggle();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        if (debug) Log.d("Tile", "onRebind");
    }
    @Override
    public void onStartListening() {
        super.onStartListening();
        if (debug) Log.d("Tile", "onStartListening");
        Tile tile = getQsTile();
        // A missing key reads as false, so the tile shows inactive. The widget toggle service
        // writes this same key, and this read brings the tile back in step whenever the panel
        // opens.
        boolean isActive = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Service_AOD_Enabled", (false));
        int modeIsActive = Tile.STATE_INACTIVE;
        if (isActive) modeIsActive = Tile.STATE_ACTIVE;
        tile.setState(modeIsActive);
        tile.updateTile();
    }
    @Override
    public void onStopListening() {
        super.onStopListening();
        if (debug) Log.d("Tile", "onStopListening");
    }
    @Override
    public void onTileAdded() {
        super.onTileAdded();
        if (debug) Log.d("Tile", "ADDED");
        Tile tile = getQsTile();
        // Sets only the tile's look; the preference and Service_Initial are left alone until
        // onStartListening reads the preference back.
        tile.setState(Tile.STATE_INACTIVE);
        tile.updateTile();
    }
    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        if (debug) Log.d("Tile", "onUnbind");
        return super.onUnbind(intent);
    }
}
