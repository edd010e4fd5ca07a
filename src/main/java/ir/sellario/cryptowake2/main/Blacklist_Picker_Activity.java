/*
 * Lists the entries of the "Blacklisted_Notifs" preferences file so they can be taken off the
 * blacklist. Each key becomes an AppEntry label and its value the package name field, while the
 * part of the key after "|" chooses the icon. The floating button removes the keys of flagged
 * entries, commits and closes. With an empty file the button is disabled and the header explains
 * how to add an entry.
 */
package ir.sellario.cryptowake2.main;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.style.BlacklistAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.content.ContextCompat;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;
import java.util.Map;

import app.font.AppEntry;

public class Blacklist_Picker_Activity extends AppCompatActivity {

    private ArrayList<AppEntry> entries;

    /**
     * Deletes the preference key of each entry whose isSystemApp() flag is set; commit() writes
     * synchronously, so the removal is stored before finish() closes the screen.
     */
    private void removeSelected(SharedPreferences.Editor editor, View view) {
        for (AppEntry entry : entries) {
            if (entry.isSystemApp()) {
                editor.remove(entry.getLabel());
            }
        }

        editor.commit();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blacklist_picker_activity);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.blacklist_recycleView);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_select_blacklist);
        TextView header = (TextView) findViewById(R.id.txt_blacklist_header);
        entries = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final SharedPreferences preferences_blacklist = getSharedPreferences("Blacklisted_Notifs", MODE_PRIVATE);
        final SharedPreferences.Editor editor_blacklist = preferences_blacklist.edit();

        Map<String, ?> listItems = preferences_blacklist.getAll();
        AppEntry entry;

        if (listItems.size() < 1) {
            header.setText("Blacklist is empty..\nTo add a notification to blacklist:\n\n1) Drag the notification to the leftmost of screen\n2) Hold 4 seconds in that position\n3) Then release");
            fab.setEnabled(false);
        } else {
            header.setText("Select items to remove from blacklist");
            fab.setEnabled(true);

            for (Map.Entry<String, ?> entryValues : listItems.entrySet()) {
                entry = new AppEntry();

                entry.setLabel(entryValues.getKey());
                entry.setPackageName(entryValues.getValue().toString());
                // The stored key holds the package name after the "|" separator
                String[] temp = entryValues.getKey().replace("|", ",,,").split(",,,");

                // temp[1] needs a key containing "|"; getAppIcon returns a default icon when that
                // package is not installed.
                entry.setIcon(getAppIcon(temp[1]));
                entries.add(entry);
            }
        }

        recyclerView.setAdapter(new BlacklistAdapter(this, entries));
        fab.setOnClickListener(view -> removeSelected(editor_blacklist, view));
    }

    /**
     * Looks the icon up through the application context; a package that is not installed yields
     * the ic_android drawable instead of an exception.
     */
    public Drawable getAppIcon(String packagename) {
        try {
            return Cryptowake2.getAppContext().getPackageManager().getApplicationIcon(packagename);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return ContextCompat.getDrawable(Cryptowake2.getAppContext(), R.drawable.ic_android);
        }
    }
}
