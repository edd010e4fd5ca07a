/*
 * Lists installed apps so the user can pick one for a shortcut slot. An AppListTask loads the
 * apps; its progress updates an arc progress view, and its result fills a RecyclerView through an
 * AppListAdapter that gets the slot number from the launching intent. The options menu adds a
 * SearchView linked to this activity's searchable configuration.
 */
package ir.sellario.cryptowake2.main;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import app.burnin.AppListTask;
import app.font.AppInfo;
import app.font.AppManager;
import app.style.AppListAdapter;
import ir.sellario.cryptowake2.R;

import java.util.ArrayList;

/**
 * Receives both callbacks from the AppListTask it starts, first the progress updates and then the
 * loaded list.
 */
public class Shortcut_Picker_Activity extends AppCompatActivity implements AppListTask.ProgressCallback, AppListTask.AppsCallback {
    private ArcProgress progressView;
    private RecyclerView recyclerView;
    /**
     * Taken from the "Shortcut_number" extra, or 0 when it is absent, and passed to the adapter.
     */
    private int shortcutNumber;

    @Override
    public void onProgress(int percent) {
        progressView.setProgress(percent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcut_picker_activity);
        Intent intent = getIntent();
        // A launch carrying ACTION_SEARCH shows only a toast; the list is loaded the same way
        // either way.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(getApplicationContext(), "Pressed", Toast.LENGTH_SHORT).show();
        }
        shortcutNumber = intent.getIntExtra("Shortcut_number", 0);
        progressView = findViewById(R.id.apps_progress);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final AppManager appManager = new AppManager(this);
        final AppListTask appListTask = new AppListTask();
        // Both callbacks are assigned before execute, so the task has them from its first update.
        appListTask.progressCallback = this;
        appListTask.resultCallback = this;
        appListTask.execute();
        Log.d("INSTALLED", String.valueOf(appManager.getInstalledAppCount()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu_with_search, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Links the SearchView to the searchable configuration registered for this component, so
        // submitted queries come back to this activity as ACTION_SEARCH intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        Toast.makeText(getApplicationContext(), "pauseSomeStuff", Toast.LENGTH_SHORT).show();

        return super.onSearchRequested();
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps) {
        // The adapter is created only once the task delivers the list; until then the RecyclerView
        // has no adapter.
        AppListAdapter adapter = new AppListAdapter(this, apps, shortcutNumber);
        recyclerView.setAdapter(adapter);
    }
}
