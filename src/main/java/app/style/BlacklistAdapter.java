/*
 * Shows the given entries as icon-and-label rows, highlighting those whose flag is set. A tap
 * flips the flag on the shared entry object itself and rebinds just that row. Nothing is saved
 * here: the marks live only in the list the caller passed in.
 */
package app.style;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.font.AppEntry;
import ir.sellario.cryptowake2.R;

/**
 * The blacklisted notifications of Blacklist_Picker_Activity; tapping a row marks it for removal
 * (or unmarks it), kept in the entry's systemApp flag, which the activity reads.
 */
public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.EntryHolder> {

    /**
     * A semi-transparent highlight for rows marked for removal.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#55C2185B");

    private final Context context;
    private final ArrayList<AppEntry> entries;

    public BlacklistAdapter(Context context, ArrayList<AppEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        EntryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_item_icon);
            label = view.findViewById(R.id.app_item_label);
        }
    }

    @NonNull
    @Override
    public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
        AppEntry entry = entries.get(position);
        holder.icon.setImageDrawable(entry.getIcon());
        holder.label.setText(entry.getLabel());
        // The background is set on every bind, for both states, because a recycled row view would
        // otherwise keep the colour of the entry it showed before.
        holder.itemView.setBackgroundColor(entry.isSystemApp() ? SELECTED_COLOR : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // This changes the entry in the caller's list, which is how the activity learns of the
            // mark.
            entry.setSystemApp(!entry.isSystemApp());
            // The position is read at tap time, since rows may have moved since binding. The
            // rebind repaints the highlight to match the new flag.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
