/*
 * Lists fonts found by `FontScanner` at construction in its own single-choice AlertDialog, with
 * each row rendered in that font's typeface. The chosen font is kept as a `FileKey`, persisted as
 * its path string, and shown in the summary by base name. A click on the preference builds the
 * adapter and dialog, and tapping a row calls `onFontSelected`, which checks the listener,
 * persists the path and closes the dialog. On start-up, `onSetInitialValue` turns the persisted or
 * default path back into a `FileKey`.
 */
package ir.sellario.cryptowake2.custom_preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.ListPreference;

import java.io.File;
import java.util.ArrayList;

import app.feeds.FileItem;
import app.feeds.FileKey;
import app.font.FontScanner;
import ir.sellario.cryptowake2.R;

public class FontListPreference extends ListPreference {
    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // fontSampleText holds optional sample text. When it is null, each row
        // shows the font's base name instead.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontListPreference);

        // `getString` returns null when the attribute is not set, which switches rows to showing
        // base names.
        sampleText = ta.getString(R.styleable.FontListPreference_fontSampleText);
        ta.recycle();

        // Fonts are scanned once per preference instance, so the list stays fixed for this
        // object's lifetime.
        fonts = new FontScanner().listFonts(context);
    }

    private ArrayList<FileItem> fonts;
    private final String sampleText;
    /**
     * Set from `findIndexOfValue`, which gives -1 when the current value is not among the entry
     * values.
     */
    int selectedIndex;
    private CharSequence[] entries; // Strong link to root values of listpreference
    private CharSequence[] entryValues; // Strong link to root values of listpreference
    private String originalSummary;
    private String currentValue;
    private androidx.appcompat.app.AlertDialog fontDialog;
    /**
     * Assigned by `onSetInitialValue` and `onFontSelected`; `updateSummary` and the row matching
     * in `onClick` read it.
     */
    private FileKey selectedFont;

    /**
     * The choice is applied only if shouldPersist passes and callChangeListener accepts the path. The dialog is cancelled in
     * every case, even when the choice is rejected.
     */
    private void onFontSelected(final DialogInterface dialog,
                                final int which) {
        if (shouldPersist()) {
            // `which` is the row position, and the adapter serves fonts in list order, so it
            // indexes `fonts` directly.
            FileKey key = fonts.get(which).key;
            if (callChangeListener(key.path)) {
                selectedFont = key;
                updateSummary();
                // Stores the path string that `onSetInitialValue` later turns back into a
                // `FileKey`.
                persistString(selectedFont.path);
            }
        }
        dialog.cancel();
    }

    private void updateSummary() {
        setSummary(selectedFont.getBaseName());
    }

    @Override
    protected void onClick() {
        entries = getEntries();
        entryValues = getEntryValues();
        originalSummary = getSummary().toString();
        currentValue = getValue();
        selectedIndex = findIndexOfValue(currentValue);

        final androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext());

        // The adapter gets the current `selectedFont`, so its row is drawn checked.
        FontAdapter adapter = new FontAdapter(fonts, sampleText, selectedFont);

        int index = 0;
        int selectedItem = 0;
        // A linear scan in which the last matching item wins; when nothing matches, `selectedItem`
        // stays 0.
        for (FileItem item : fonts) {
            if ((item.getKey()).equals(selectedFont)) {
                selectedItem = index;
            }
            index++;
        }

        // Keep a couple of entries visible above the selected font
        selectedItem = selectedItem - 2;

        // The shifted index is what `setSingleChoiceItems` receives as its checked item; a font at
        // index 5 gives 3, and one at index 1 gives -1, clamped to 0.
        if (selectedItem < 0) {
            selectedItem = 0;
        }

        builder.setSingleChoiceItems(adapter, selectedItem, (dialog, which) -> onFontSelected(dialog, which));
        // Null text and listener leave the dialog without a negative button, so it closes through
        // a selection or a cancel.
        builder.setNegativeButton(null, null);

        fontDialog = builder.create();
        fontDialog.show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int ar) {
        // The XML default is read as a raw path string.
        return a.getString(ar);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, the font comes from getPersistedString(null); otherwise it comes from the XML default.
        String currentFont = restoreValue ? getPersistedString(null)
                : ((String) defaultValue);
        // When restoring with nothing persisted, `getPersistedString(null)` gives null, and that
        // null goes straight into `FileKey`.
        selectedFont = new FileKey(currentFont);
        updateSummary();
    }

    private static class FontAdapter extends BaseAdapter {
        private final String sampleText;
        private final ArrayList<FileItem> fonts;
        private final FileKey selectedFont;

        public FontAdapter(final ArrayList<FileItem> fonts,
                           final String sampleText,
                           final FileKey selectedFont) {
            this.fonts = fonts;
            this.sampleText = sampleText;
            this.selectedFont = selectedFont;
        }

        @Override
        public View getView(final int position,
                            final View convertView,
                            final ViewGroup parent) {

            final Context ctx = parent.getContext();
            final ViewHolder holder;
            final View view;

            // A new row is inflated only when no recycled view is offered, and its child views are
            // cached in a `ViewHolder` tag.
            if (convertView == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.fontpref_select_single,
                        parent, false);
                holder = new ViewHolder();
                holder.root = (LinearLayout) view;
                holder.fontPreview = view.findViewById(R.id.font_preview);
                holder.locationIcon = view.findViewById(R.id.icon_location);
                // The icon's original drawable is saved so that rows reused after an unavailable
                // font can get it back.
                holder.locationDrawable = holder.locationIcon.getDrawable();
                holder.lockedIcon = view.findViewById(R.id.icon_locked);
                holder.nameView = view.findViewById(R.id.font_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            final FileKey key = fonts.get(position).key;
            final File file = fonts.get(position).file;
            final boolean cached = fonts.get(position).cached;
            boolean unavailable = false;
            Typeface t;
            try {
                // Cached fonts load from their file; the others load from the app's assets by key
                // path.
                if (cached) {
                    t = Typeface.createFromFile(fonts.get(position).file);
                } else {
                    t = Typeface.createFromAsset(ctx.getAssets(), key.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                unavailable = true;
                t = Typeface.createFromAsset(ctx.getAssets(), "fonts/FjallaOne.ttf");
            }

            holder.fontPreview.setTypeface(t);
            holder.fontPreview.setText(sampleText == null ? key.getBaseName() : sampleText);
            // Compared against the `selectedFont` captured when the adapter was created.
            holder.fontPreview.setChecked(key.equals(selectedFont));

            // The locked icon is hidden on every row.
            holder.lockedIcon.setVisibility(View.GONE);

            // The location icon is visible only for cached, file-backed fonts, so the error icon
            // set below shows only on cached rows.
            if (cached) { holder.locationIcon.setVisibility(View.VISIBLE); }
            else { holder.locationIcon.setVisibility(View.GONE); }

            if (unavailable) {
                holder.nameView.setText("--- Unavailable Font !!! ---");
                holder.locationIcon.setImageDrawable(ctx.getResources().getDrawable(
                        R.drawable.icon_error));
                holder.locationIcon.setColorFilter(Color.RED);
            }
            else {
                holder.nameView.setText(key.getBaseName());
                // Restores the saved drawable and clears the red tint a recycled view may carry
                // from an unavailable font.
                holder.locationIcon.setImageDrawable(holder.locationDrawable);
                holder.locationIcon.clearColorFilter();
            }

            return view;
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the position itself, not the `FileItem`.
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

    }

    /**
     * Caches a row's child views so that recycled rows skip repeated `findViewById` lookups.
     */
    private static class ViewHolder {
        private CheckedTextView fontPreview;
        private ImageView locationIcon;
        private Drawable locationDrawable;
        private ImageView lockedIcon;
        private TextView nameView;
        private LinearLayout root;
    }
}
