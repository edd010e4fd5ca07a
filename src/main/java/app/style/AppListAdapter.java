/*
 * Lists the given apps as icon-and-label rows. A tap writes that app's package name to the default
 * preferences, reloads the shared settings so the rest of the app sees it at once, and finishes
 * the hosting activity. The list is read by position and is never copied or changed here.
 */
package app.style;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.font.AppInfo;
import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;

/**
 * The installed apps of Shortcut_Picker_Activity; tapping one stores its package as the app of
 * unlock shortcut slot (Unlock_Shortcut{slot}_Src) and closes the picker.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    /**
     * Inflates the rows and opens the preferences. The picker only closes itself when this context
     * is an Activity.
     */
    private final Context context;
    private final ArrayList<AppInfo> apps;
    /**
     * The key depends on this number. For example, slot 2 writes Unlock_Shortcut2_Src.
     */
    private final int slot;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps, int slot) {
        this.context = context;
        this.apps = apps;
        this.slot = slot;
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_item_icon);
            label = view.findViewById(R.id.app_item_label);
        }
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.label.setText(app.getLabel());
        // The listener captures this row's app, so a tap stores the app the row is currently
        // showing.
        holder.itemView.setOnClickListener(v -> {
            // commit writes synchronously, so the store is finished before loadPrefs reloads the
            // settings on the next line.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("Unlock_Shortcut" + slot + "_Src", app.getPackageName()).commit();
            SettingsStore.loadPrefs(context);
            // With any other context, the choice is still saved but the screen stays open.
            if (context instanceof Activity) ((Activity) context).finish();
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
