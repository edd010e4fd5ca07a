/*
 * Shows a dialog with one row for each of up to four sites given to newInstance, and starts a
 * SymbolListLoader for each shown row while the dialog is built. Each loader reports back through
 * onSymbolsLoaded. That method finds the site's row by its position in the sites array and
 * switches the row between spinner, done and error icons. On success it also saves the symbol
 * lists and update time into the "Temporary" preferences and the shared SettingsStore maps.
 * Tapping a row's error icon restarts that site. When the number of successful loads equals the
 * number of sites, the attached activity is told through onFinished, and the cancel button stops
 * the loaders and reports "CANCELED" instead.
 */
package app.dialog;

import app.burnin.SymbolListLoader;
import app.settings.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;
import java.util.Arrays;

public class GetListDialog extends androidx.fragment.app.DialogFragment implements
    DialogInterface.OnClickListener, SymbolListLoader.SymbolListener  {

    /**
     * Row widgets are bound only for rows that have a site (see onCreateDialog); rows past
     * sites.length keep these fields null, which is why every use is guarded by the row's index.
     */
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;

    private ImageView doneIcon1;
    private ImageView doneIcon2;
    private ImageView doneIcon3;
    private ImageView doneIcon4;

    private ImageView errorIcon1;
    private ImageView errorIcon2;
    private ImageView errorIcon3;
    private ImageView errorIcon4;

    private TextView siteNameView1;
    private TextView siteNameView2;
    private TextView siteNameView3;
    private TextView siteNameView4;

    private Button cancelButton;

    private RelativeLayout frameSite1;
    private RelativeLayout frameSite2;
    private RelativeLayout frameSite3;
    private RelativeLayout frameSite4;

    /**
     * Number of sites that reported LOADED; onSymbolsLoaded compares it with sites.length and
     * startLoading resets it.
     */
    private int finishedCount = 0;
    /**
     * Site names from the "Sites" argument in row order: index 0 fills row 1 and so on, and
     * entries after the fourth get no row.
     */
    private String[] sites;
    private String marketType;
    private GetListDialogListener listener;

    /**
     * Set in onAttach and needed by onCreateDialog for the "Temporary" preferences and the title
     * color, so onAttach must have run first, which the fragment lifecycle ensures.
     */
    private Context context;
    private SharedPreferences defaultPrefs;
    private SharedPreferences tempPrefs;
    private SharedPreferences.Editor defaultEditor;
    /**
     * Editor on the "Temporary" preferences that receives every result written by this class; each
     * write is followed by apply().
     */
    private SharedPreferences.Editor tempEditor;

    /**
     * Latest loader per row; a restart replaces the reference, so cancelAll reaches only the most
     * recent task of each row.
     */
    private SymbolListLoader siteTask1;
    private SymbolListLoader siteTask2;
    private SymbolListLoader siteTask3;
    private SymbolListLoader siteTask4;


    public GetListDialog() {
    }

    /**
     * Implemented by the host activity (checked in onAttach); it is called with the loader output
     * once all sites have loaded, and with "CANCELED" from cancelAll.
     */
    public interface GetListDialogListener {
        void onFinished(String output);
    }

    private void startSite1(String site, View view) {
        siteTask1 = new SymbolListLoader(site, marketType);
        siteTask1.listener = this;
        siteTask1.execute(site, marketType);
    }

    /**
     * Retry path behind the first row's error icon, also used by startLoading: a new loader is
     * built each time, and the error icon is set INVISIBLE, keeping its layout space, until the
     * new loader reports a state.
     */
    private void restartSite1(String site, View view) {
        siteTask1 = new SymbolListLoader(site, marketType);
        errorIcon1.setVisibility(View.INVISIBLE);
        siteTask1.listener = this;
        siteTask1.execute(site, marketType);
    }

    private void startSite2(String site, View view) {
        siteTask2 = new SymbolListLoader(site, marketType);
        siteTask2.listener = this;
        siteTask2.execute(site, marketType);
    }

    /**
     * Same retry for row 2; errorIcon2 is bound only when sites has at least two entries, so
     * callers must check that first.
     */
    private void restartSite2(String site, View view) {
        siteTask2 = new SymbolListLoader(site, marketType);
        errorIcon2.setVisibility(View.INVISIBLE);
        siteTask2.listener = this;
        siteTask2.execute(site, marketType);
    }

    private void startSite3(String site, View view) {
        siteTask3 = new SymbolListLoader(site, marketType);
        siteTask3.listener = this;
        siteTask3.execute(site, marketType);
    }

    /**
     * Same retry for row 3, valid only when sites has at least three entries.
     */
    private void restartSite3(String site, View view) {
        siteTask3 = new SymbolListLoader(site, marketType);
        errorIcon3.setVisibility(View.INVISIBLE);
        siteTask3.listener = this;
        siteTask3.execute(site, marketType);
    }

    private void startSite4(String site, View view) {
        siteTask4 = new SymbolListLoader(site, marketType);
        siteTask4.listener = this;
        siteTask4.execute(site, marketType);
    }

    /**
     * Same retry for row 4, valid only when sites has at least four entries.
     */
    private void restartSite4(String site, View view) {
        siteTask4 = new SymbolListLoader(site, marketType);
        errorIcon4.setVisibility(View.INVISIBLE);
        siteTask4.listener = this;
        siteTask4.execute(site, marketType);
    }

    /**
     * Asks every loader created so far to cancel, then reports "CANCELED" to the host; the dialog
     * itself is not dismissed here.
     */
    private void cancelAll(View view) {

        if(siteTask1 != null) {
            siteTask1.cancel(true);
        }

        if(siteTask2 != null) {
            siteTask2.cancel(true);
        }

        if(siteTask3 != null) {
            siteTask3.cancel(true);
        }

        if(siteTask4 != null) {
            siteTask4.cancel(true);
        }
        listener.onFinished("CANCELED");
    }

    /**
     * Starts the download of every site again (Add_WorldTime_Activity reloads through it).
     */
    public void startLoading() {
        // Reset so the completion check in onSymbolsLoaded counts this round from zero; with three
        // sites, for example, three new LOADED reports are needed before onFinished fires again.
        finishedCount = 0;
        // These guards match the ones in onCreateDialog, so restartSiteN only touches error icons
        // that were bound.
        if (sites.length > 0) restartSite1(sites[0], null);
        if (sites.length > 1) restartSite2(sites[1], null);
        if (sites.length > 2) restartSite3(sites[2], null);
        if (sites.length > 3) restartSite4(sites[3], null);
    }

    /**
     * Called by the host once its rows were reloaded (where the other editors dismiss the dialog):
     * closes it; loaders still running report to the host when they finish.
     */
    public void refresh() {
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Packs sites and market type into the fragment arguments, which the framework keeps when the
     * fragment is recreated; onCreateDialog reads them back under the same keys.
     */
    public static GetListDialog newInstance(String[] sites, String marketType) {
        GetListDialog dialog = new GetListDialog();
        Bundle args = new Bundle();
        args.putStringArray("Sites", sites);
        args.putString("MarketType", marketType);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Stores each non-null list as JSON under a key ending in the site name only, so a null list
     * leaves that site's earlier stored value in place.
     */
    private void saveResults(String site, ArrayList<String> symbolNames,
                             ArrayList<String> symbolQuantities, ArrayList<String> symbolPairs) {

        com.google.gson.Gson jh = new com.google.gson.Gson();
        if(symbolNames != null) {
            tempEditor.putString("Map_Feeds_Result_1_" + site, jh.toJson(symbolNames));
        }
        if(symbolQuantities != null) {
            tempEditor.putString("Map_Feeds_Result_2_" + site, jh.toJson(symbolQuantities));
        }
        if(symbolPairs != null) {
            tempEditor.putString("Map_Feeds_Result_Pairs_" + site, jh.toJson(symbolPairs));
        }

        tempEditor.apply();
    }

    /**
     * Records the current time in the shared SettingsStore map under "site_marketType" (site X
     * with market type M gives key "X_M"), then writes the whole map as JSON, so every site's
     * timestamp is rewritten on each update.
     */
    private void recordUpdateTime(String site) {
        SettingsStore.feedsSiteLastUpdate.put(site + "_" + marketType, System.currentTimeMillis());
        com.google.gson.Gson jh = new com.google.gson.Gson();
        String mapStr = jh.toJson(SettingsStore.feedsSiteLastUpdate);
        tempEditor.putString("Map_Feeds_Site_LastUpdate", mapStr).apply();
    }

    /*
     * Monitors loading progress. Once every site has loaded,
     * the listener is notified.
     */
    @Override
    public void onSymbolsLoaded(String output, String site, String marketType,
                                ArrayList<String> nameList,
                                ArrayList<String> quantityList,
                                ArrayList<String> pairsList) {

        com.google.gson.Gson jh = new com.google.gson.Gson();
        // Row of the reporting site is its position in sites, or -1 when absent; -1 falls to the
        // default branch and changes no icons, and with a duplicated site name both loaders drive
        // the first matching row.
        int index = Arrays.asList(sites).indexOf(site);

        Log.d("SYNC", "Output:" + output + " Site:" + site + " Index:" + index);

        // A success writes the update time, then the symbol lists, then an updated=true flag; the
        // flag map, like the time map, is shared through SettingsStore and written out whole.
        if(output.equals("LOADED")) {
            recordUpdateTime(site);
            saveResults(site, nameList, quantityList, pairsList);
            SettingsStore.feedsSiteUpdated.put(site + "_" + marketType, true);
            tempEditor.putString("Map_Feeds_Site_Updated", jh.toJson(SettingsStore.feedsSiteUpdated)).apply();
        }
        // A failure only sets the same flag to false; lists and times stored by earlier loads
        // stay.
        if(output.equals("FAILED")) {
            SettingsStore.feedsSiteUpdated.put(site + "_" + marketType, false);
            tempEditor.putString("Map_Feeds_Site_Updated", jh.toJson(SettingsStore.feedsSiteUpdated)).apply();
        }

        // Each row toggles three views so that exactly one of spinner, done icon and error icon
        // shows: INITIALIZE shows the spinner, LOADED the done icon, FAILED the error icon, and
        // any other output changes nothing.
        switch(index) {
            case 0:

                switch (output) {
                    case "LOADED":
                        progressBar1.setVisibility(View.GONE);
                        doneIcon1.setVisibility(View.VISIBLE);
                        errorIcon1.setVisibility(View.GONE);
                        break;

                    case "INITIALIZE":
                        progressBar1.setVisibility(View.VISIBLE);
                        doneIcon1.setVisibility(View.GONE);
                        errorIcon1.setVisibility(View.GONE);
                        break;

                    case "FAILED":
                        progressBar1.setVisibility(View.GONE);
                        doneIcon1.setVisibility(View.GONE);
                        errorIcon1.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                break;

            case 1:

                switch (output) {
                    case "LOADED":
                        progressBar2.setVisibility(View.GONE);
                        doneIcon2.setVisibility(View.VISIBLE);
                        errorIcon2.setVisibility(View.GONE);
                        break;

                    case "INITIALIZE":
                        progressBar2.setVisibility(View.VISIBLE);
                        doneIcon2.setVisibility(View.GONE);
                        errorIcon2.setVisibility(View.GONE);
                        break;

                    case "FAILED":
                        progressBar2.setVisibility(View.GONE);
                        doneIcon2.setVisibility(View.GONE);
                        errorIcon2.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                break;

            case 2:

                switch (output) {
                    case "LOADED":
                        progressBar3.setVisibility(View.GONE);
                        doneIcon3.setVisibility(View.VISIBLE);
                        errorIcon3.setVisibility(View.GONE);
                        break;

                    case "INITIALIZE":
                        progressBar3.setVisibility(View.VISIBLE);
                        doneIcon3.setVisibility(View.GONE);
                        errorIcon3.setVisibility(View.GONE);
                        break;

                    case "FAILED":
                        progressBar3.setVisibility(View.GONE);
                        doneIcon3.setVisibility(View.GONE);
                        errorIcon3.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                break;

            case 3:


                switch (output) {
                    case "LOADED":
                        progressBar4.setVisibility(View.GONE);
                        doneIcon4.setVisibility(View.VISIBLE);
                        errorIcon4.setVisibility(View.GONE);
                        break;

                    case "INITIALIZE":
                        progressBar4.setVisibility(View.VISIBLE);
                        doneIcon4.setVisibility(View.GONE);
                        errorIcon4.setVisibility(View.GONE);
                        break;

                    case "FAILED":
                        progressBar4.setVisibility(View.GONE);
                        doneIcon4.setVisibility(View.GONE);
                        errorIcon4.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

        // Only successes count, so a failed site holds back onFinished until a retry loads; with
        // four sites and one failure, for example, the count stops at 3 and the host is not
        // called.
        if(output.equals("LOADED")) {
            finishedCount += 1;
        }

        // The count can only first reach sites.length on a LOADED report, so the first value the
        // host receives here is "LOADED".
        if(finishedCount == sites.length) {
            listener.onFinished(output);
        }
    }


    /**
     * Keeps the context for onCreateDialog and binds the host as listener; an activity that does
     * not implement GetListDialogListener fails here with a ClassCastException naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            listener = (GetListDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GetListDialogListener");
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Falls back to "Fetching List" when there is no "title" argument; newInstance never sets
        // one.
        String title = getArguments().getString("title", "Fetching List");
        requireDialog().setTitle(title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Preference handles are taken before any loader starts, because the loaders' callbacks
        // write through tempEditor.
        defaultPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        tempPrefs = context.getSharedPreferences("Temporary", 0);
        defaultEditor = defaultPrefs.edit();
        tempEditor = tempPrefs.edit();

        androidx.appcompat.app.AlertDialog.Builder builder;

        // From API 22 the platform's device-default alert theme is used; older versions wrap the
        // activity in the app's AlertDialogCustom style instead.
        if(android.os.Build.VERSION.SDK_INT >= 22) {
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(),
                    android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            Context context = new androidx.appcompat.view.ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);
            builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        }

        int color = ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryText,null);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        // The color span covers indices 0 to 24, the full length of "Downloading Symbols List" (11
        // + 1 + 7 + 1 + 4 = 24 characters); the size span on the first five characters uses factor
        // 1f and so keeps their size.
        SpannableStringBuilder builderTitle = new SpannableStringBuilder("Downloading Symbols List");
        builderTitle.setSpan(new RelativeSizeSpan(1f), 0, 5, 0);
        builderTitle.setSpan(fcs, 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(builderTitle);


        // Everything below, including the loaders, depends on these arguments, so they must be
        // read before the rows are built.
        sites = getArguments().getStringArray("Sites");
        marketType = getArguments().getString("MarketType");

        View viewInflated = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.custom_getlist_dialog, null);

        builder.setView(viewInflated);

        cancelButton = (Button)viewInflated.findViewById(R.id.btn_cancel);
        frameSite1 = (RelativeLayout)viewInflated.findViewById(R.id.frame_site_1);
        frameSite2 = (RelativeLayout)viewInflated.findViewById(R.id.frame_site_2);
        frameSite3 = (RelativeLayout)viewInflated.findViewById(R.id.frame_site_3);
        frameSite4 = (RelativeLayout)viewInflated.findViewById(R.id.frame_site_4);


        /*
         * Site 1; its download task starts right away.
         */
        if(sites.length > 0) {
            String site = sites[0];
            progressBar1 = (ProgressBar)viewInflated.findViewById(R.id.progress_1);
            doneIcon1 = (ImageView)viewInflated.findViewById(R.id.progress_done_1);
            errorIcon1 = (ImageView)viewInflated.findViewById(R.id.progress_error_1);
            siteNameView1 = (TextView)viewInflated.findViewById(R.id.txt_sync_1);


            frameSite1.setVisibility(View.VISIBLE);
            siteNameView1.setText(site);

            // The row's widgets are bound above before its loader starts, so the callbacks for
            // this row find its views set.
            siteTask1 = new SymbolListLoader(site, marketType);
            siteTask1.listener = this;
            siteTask1.execute(site, marketType);

            // The lambda captures the site name, so a retry reloads the same site the row shows.
            errorIcon1.setOnClickListener(v -> restartSite1(site,v));

        } else {
            // Without a site the row is removed from the layout (GONE), not just hidden.
            frameSite1.setVisibility(View.GONE);
        }


        /*
         * Site 2
         */
        if(sites.length > 1) {
            String site = sites[1];
            progressBar2 = (ProgressBar)viewInflated.findViewById(R.id.progress_2);
            doneIcon2 = (ImageView)viewInflated.findViewById(R.id.progress_done_2);
            errorIcon2 = (ImageView)viewInflated.findViewById(R.id.progress_error_2);
            siteNameView2 = (TextView)viewInflated.findViewById(R.id.txt_sync_2);

            frameSite2.setVisibility(View.VISIBLE);
            siteNameView2.setText(site);

            siteTask2 = new SymbolListLoader(site, marketType);
            siteTask2.listener = this;
            siteTask2.execute(site, marketType);

            errorIcon2.setOnClickListener(v -> restartSite2(site,v));

        } else {
            frameSite2.setVisibility(View.GONE);
        }


        /*
         * Site 3
         */
        if(sites.length > 2) {
            String site = sites[2];
            progressBar3 = (ProgressBar)viewInflated.findViewById(R.id.progress_3);
            doneIcon3 = (ImageView)viewInflated.findViewById(R.id.progress_done_3);
            errorIcon3 = (ImageView)viewInflated.findViewById(R.id.progress_error_3);
            siteNameView3 = (TextView)viewInflated.findViewById(R.id.txt_sync_3);

            frameSite3.setVisibility(View.VISIBLE);
            siteNameView3.setText(site);

            siteTask3 = new SymbolListLoader(site, marketType);
            siteTask3.listener = this;
            siteTask3.execute(site, marketType);

            errorIcon3.setOnClickListener(v -> restartSite3(site,v));

        } else {
            frameSite3.setVisibility(View.GONE);
        }


        /*
         * Site 4
         */
        if(sites.length > 3) {
            String site = sites[3];
            progressBar4 = (ProgressBar)viewInflated.findViewById(R.id.progress_4);
            doneIcon4 = (ImageView)viewInflated.findViewById(R.id.progress_done_4);
            errorIcon4 = (ImageView)viewInflated.findViewById(R.id.progress_error_4);
            siteNameView4 = (TextView)viewInflated.findViewById(R.id.txt_sync_4);

            frameSite4.setVisibility(View.VISIBLE);
            siteNameView4.setText(site);

            siteTask4 = new SymbolListLoader(site, marketType);
            siteTask4.listener = this;
            siteTask4.execute(site, marketType);

            errorIcon4.setOnClickListener(v -> restartSite4(site,v));

        } else {
            frameSite4.setVisibility(View.GONE);
        }


        for(String site : sites) {
        }

        cancelButton.setOnClickListener(v -> cancelAll(v));

        return builder.create();
    }



}
