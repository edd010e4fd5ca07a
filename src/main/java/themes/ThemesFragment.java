/*
 * Shows the built-in themes in a three-column grid. On each tap it decides whether to send the
 * user to the purchase list, an unlock dialog or the options dialog. The tapped position indexes
 * parallel string arrays of theme file IDs, lock status codes and names, so their order must match
 * the grid. refreshGrid lets the host redraw the grid once the view exists, and onAttach requires
 * the host to implement ThemesListener.
 */
package themes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.dialog.ThemeOptionsDialog;
import app.dialog.ThemeUnlockDialog;
import app.settings.SettingsStore;
import app.style.StyleGridAdapter;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

public class ThemesFragment extends Fragment {

    /**
     * Read from the "param1" and "param2" arguments in onCreate; they stay null when the fragment
     * has no arguments.
     */
    private String param1Value;
    private String param2Value;

    private GridView themesGrid;
    private Activity activity;
    private Resources resources;
    private SharedPreferences preferences;

    private ThemesListener  listener;

    public interface ThemesListener {
    }
    //-----------------------
    public void refreshGrid() {
        // themesGrid is null until onCreateView runs, so a call before that only logs.
        if(themesGrid != null) {
            Log.d("Page1_Home_Frag", "UPDATED");
            themesGrid.invalidateViews();
        }
        else
            Log.d("Page1_Home_Frag", "CANT UPDATE!");

    }

    private void onThemeItemClick(AdapterView parent, View v, int position, long id) {


        //---- PRO VERSION START
        if(SettingsStore.isFreeVersion && (resources.getStringArray(R.array.style_themes_texts)[position].contains(" PRO"))) {
            // On the free version, a name containing " PRO" opens the purchase list at THEMES_PACK
            // instead of any dialog and leaves the preference untouched.
            Intent k = new Intent(activity, PurchaseListActivity.class);
            k.putExtra("SELECTED", "THEMES_PACK");
            startActivity(k);

        }
        //-------- PRO VESION END
        else {

            // preferences
            preferences.edit().putInt("Themes_Style", position).apply();

            String[] themes_style_ids = resources.getStringArray(R.array.style_themes_files);
            String[] themes_lock_status = resources.getStringArray(R.array.style_themes_lock_stat);
            String[] themes_names = resources.getStringArray(R.array.style_themes_texts);

            String res_id = themes_style_ids[position];
            String lock_stat = themes_lock_status[position];
            String the_name = themes_names[position];

            // For a status such as "PD07", canLockWithDNA is true and indexes 2 and 3 give "07",
            // so dnaVal is 7. A D status shorter than four characters makes substring throw, and
            // non-digits there make parseInt throw.
            boolean isPaid = lock_stat.contains("P");
            boolean isFreeForFollow = lock_stat.contains("FF");
            boolean canLockWithDNA = lock_stat.contains("D");
            int dnaVal = 0;
            if (canLockWithDNA)
                dnaVal = Integer.parseInt(lock_stat.substring(2, 4));


            // On the free version, every theme not marked "FF" goes to the unlock dialog with the
            // DNA flag and value. In the full version, or for "FF" themes, the options dialog
            // opens directly.
            if (SettingsStore.isFreeVersion && !isFreeForFollow) {

                ThemeUnlockDialog dialog = ThemeUnlockDialog.newInstance("MainActivity", "THEMES", res_id, the_name, canLockWithDNA, dnaVal, false);
                dialog.show(activity.getFragmentManager(), "dialog");
            } else {

                ThemeOptionsDialog dialog = ThemeOptionsDialog.newInstance("THEMES", res_id, the_name, false);
                dialog.show(activity.getFragmentManager(), "dialog");

            }
        }

    }
    //----------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement ThemesListener throws at once.
        if (context instanceof ThemesListener) {
            listener = (ThemesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }

        // Cached for onThemeItemClick; clicks only arrive after onCreateView, which runs after
        // onCreate.
        activity = getActivity();
        resources = getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page1_home_frgment, container, false);


        // Find the GridView resource.
        themesGrid = view.findViewById(R.id.gridview_themes);

        // Create a new Adapter
        StyleGridAdapter viewAdapter = new StyleGridAdapter(activity, "THEMES");

        // Assign adapter to GridView
        themesGrid.setAdapter(viewAdapter);
        themesGrid.setNumColumns(3);
        themesGrid.setVerticalSpacing(40);
        themesGrid.setHorizontalSpacing(20);


        themesGrid.setOnItemClickListener((parent, v, position, id) -> onThemeItemClick(parent, v, position, id));

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        themesGrid.setAdapter(null);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
