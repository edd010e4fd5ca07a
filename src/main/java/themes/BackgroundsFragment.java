/*
 * Shows a two-column grid of background styles. When one is tapped, it stores that style's name as
 * the default and opens Select_Background_Image with the drawable resource ID or IDs at that
 * position. onCreate caches the activity, resources and default preferences that the click handler
 * uses, and onCreateView builds the grid with a "BACKGROUNDS" StyleGridAdapter. On the free
 * version, a tap on an entry whose name contains " PRO" stores the name but opens nothing.
 */
package themes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.settings.SettingsStore;
import app.style.StyleGridAdapter;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.Select_Background_Image;

public class BackgroundsFragment extends Fragment {

    /**
     * Read from the "param1" and "param2" arguments in onCreate; they stay null when the fragment
     * has no arguments.
     */
    private String param1Value;
    private String param2Value;

    private GridView backgroundsGrid;
    private Activity activity;
    private Resources resources;
    private SharedPreferences preferences;

    /**
     * The host activity cast to BackgroundsListener; it is set in onAttach and cleared in
     * onDetach.
     */
    private BackgroundsListener  listener;

    public interface BackgroundsListener {
    }
    //---------------------
    private void onBackgroundItemClick(AdapterView parent, View v, int position, long id) {

        // Both typed arrays are obtained on each click and recycled at the end. They and the names
        // array are all read at the same grid position, so the three resource arrays must line up
        // entry for entry.
        TypedArray res_backgroud_arr = getResources().obtainTypedArray(R.array.style_backgrounds_drawables_back);
        TypedArray res_backgroud_arr_front = getResources().obtainTypedArray(R.array.style_backgrounds_drawables_front);
        String[] res_names_arr;

        res_names_arr = resources.getStringArray(R.array.style_backgrounds_names);

        // The name is saved to SettingsStore and to the "Background_Default" preference before the
        // PRO check, so it is recorded for every tapped entry, PRO ones included.
        SettingsStore.backgroundDefault = res_names_arr[position];

        preferences.edit().putString("Background_Default", res_names_arr[position]).apply();


        String secondary_name = res_names_arr[position];

        //-------------- PRO VERSION START ----------
        if(SettingsStore.isFreeVersion && (secondary_name.contains(" PRO"))){

        }
        //----------------- PRO VERSION END ------------
        else {


            // A name containing " 2L" selects the two-layer path, which sends separate back and
            // front drawable IDs. Any other name sends only the back array's ID as DRAWABLE_NAME.
            boolean has2Layers = secondary_name.contains(" 2L");

            //----------- 2 LAYERS -----------
            if (has2Layers) {
                // getResourceId yields -1 when the entry is not a resource reference, and that -1
                // is passed on in the extra unchanged.
                int stuff_back = res_backgroud_arr.getResourceId(position, -1);
                int stuff_front = res_backgroud_arr_front.getResourceId(position, -1);
                Intent myIntent1 = new Intent(activity, Select_Background_Image.class);
                myIntent1.putExtra("INTERNAL_JOB", "DEFAULT_SELECTOR_2L");
                myIntent1.putExtra("DRAWABLE_NAME_BACK", stuff_back);
                myIntent1.putExtra("DRAWABLE_NAME_FRONT", stuff_front);
                myIntent1.putExtra("OPEN_SETTINGS", "NO");
                startActivity(myIntent1);
                //--------- NORMAL ONE LAYER ---------------
            } else {
                int stuff = res_backgroud_arr.getResourceId(position, -1);
                Intent myIntent1 = new Intent(activity, Select_Background_Image.class);
                myIntent1.putExtra("INTERNAL_JOB", "DEFAULT_SELECTOR");
                myIntent1.putExtra("DRAWABLE_NAME", stuff);
                myIntent1.putExtra("OPEN_SETTINGS", "NO");
                startActivity(myIntent1);
            }
        }

        // Recycling runs on every path, including the free-version PRO case that starts nothing.
        res_backgroud_arr.recycle();
        res_backgroud_arr_front.recycle();
    }
    //--------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement BackgroundsListener throws at once.
        if (context instanceof BackgroundsListener) {
            listener = (BackgroundsListener) context;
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

        // Cached for onBackgroundItemClick; clicks only arrive after onCreateView, which runs
        // after onCreate.
        activity = getActivity();
        resources = getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page4_bg_frgment, container, false);


        // Find the GridView resource.
        backgroundsGrid = view.findViewById(R.id.gridview_backgrounds);

        // Create a new Adapter
        StyleGridAdapter viewAdapter = new StyleGridAdapter(activity, "BACKGROUNDS");

        // Assign adapter to GridView
        backgroundsGrid.setAdapter(viewAdapter);
        backgroundsGrid.setNumColumns(2);
        backgroundsGrid.setVerticalSpacing(40);
        backgroundsGrid.setHorizontalSpacing(20);


        backgroundsGrid.setOnItemClickListener((parent, v, position, id) -> onBackgroundItemClick(parent, v, position, id));

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        backgroundsGrid.setAdapter(null);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
