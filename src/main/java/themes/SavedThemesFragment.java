/*
 * Lists theme files saved in a folder on external storage in a three-column grid. From there the
 * user can open, share, share as an image or delete each one. onCreateView shows the grid or a
 * permission prompt depending on storage permissions, and showThemeGrid sets themesDir, from which
 * shareTheme, deleteTheme and shareImage build their paths. A long press opens
 * ThemeContextMenuDialog with this fragment as target, and the chosen action arrives in onAction.
 * Saving goes through MainActivity's screenshot mode, and onResume opens ThemeSaveDialog once
 * whenever SettingsStore.showSaveDialog is set.
 */
package themes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.ThemeContextMenuDialog;
import app.dialog.ThemeOptionsDialog;
import app.dialog.ThemeSaveDialog;
import app.font.ImageUtils;
import app.font.ThemeFolders;
import app.font.ZipUtils;
import app.settings.SettingsStore;
import app.style.StyleGridAdapter;
import app.style.StyleGridAdapter.ThemeItem;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavedThemesFragment extends Fragment implements View.OnClickListener, ThemeSaveDialog.ThemeSaveListener, ThemeContextMenuDialog.ThemeActionListener {



    /**
     * Request codes given to setTargetFragment for the save and context-menu dialogs and to
     * requestPermissions from the grant button. onRequestPermissionsResult acts only on
     * PERMISSION_CALL_VALUE.
     */
    private static final int SAVE_CALL_VALUE = 1999;
    private static final int CONTEXT_CALL_VALUE = 1997;
    private static final int PERMISSION_CALL_VALUE = 111;

    private String param1Value;
    private String param2Value;

    private GridView themesGrid;
    private StyleGridAdapter themesAdapter;
    private LinearLayout permissionFrame;
    private SwipeRefreshLayout swipeRefresh;
    private Activity activity;
    private FragmentActivity fragmentActivity;
    private Resources resources;
    private SharedPreferences preferences;
    private Button saveButton, grantPermissionButton;

    /**
     * Cache subfolder "images" that holds the image being shared; both showThemeGrid and
     * showPermissionPrompt create it.
     */
    File imagesDir;
    /**
     * Root folder of the saved theme files; it is empty while the permission prompt is shown.
     */
    String themesDir;

    /**
     * Created in onCreate. createFolders("sdcard") runs before a save and after storage permission
     * is granted.
     */
    private ThemeFolders themeSaver;
    private SavedThemesListener  listener;

    public interface SavedThemesListener {
    }

    //---------------------
    private void shareTheme(String filename) {
        // Shares the theme file through the FileProvider (a plain path is unreadable to the
        // receiving app) with a wildcard MIME type.
        Uri bmpUri = FileProvider.getUriForFile(activity, "ir.sellario.cryptowake2.provider",
                new File( themesDir + File.separator + filename));
        // The authority must match a FileProvider declared by the app, and the file must lie
        // inside one of that provider's configured paths, or getUriForFile throws.
        if (bmpUri != null) {
            // Construct a share intent for the theme file
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With the wildcard type, the chooser offers any app that accepts a stream.
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);



            // Launch sharing dialog for the theme file
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }

    }
    //--------------------

    private void deleteTheme(String filename){

        File toDelete = new File(  themesDir + File.separator  + filename );

        // File.delete returns false on any failure, including a missing file, and the toast
        // reports which outcome occurred. The grid is reloaded either way.
        if(toDelete.delete())
            Toast.makeText(activity, "Theme file " + filename +" deleted " , Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, "Problem deleting " + filename  , Toast.LENGTH_SHORT).show();

        reloadThemes();

    }
    //--------------------------
    private boolean hasStoragePermission() {
        // Before API 23, storage permission is granted at install, so the method returns true. On
        // newer versions it returns true only when write access is already granted; otherwise it
        // starts a request and returns false.
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED ) {
                hasPermission = true;

            } else {
                // This request uses code 1, which onRequestPermissionsResult does not act on.
                // After the user grants access, nothing more happens until save is tapped again.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }
    //------------------------

    private void onSavedThemeClick(AdapterView parent, View v, int position, long id) {

        // preferences
        preferences.edit().putInt("Themes_Style", position).apply();


        // The position saved just above goes under the same "Themes_Style" key that ThemesFragment
        // writes, where it indexes the built-in themes. The item is a ThemeItem whose file name,
        // creator and owned flag go to the options dialog in "THEMES_SAVED" mode.
        ThemeItem themeItem = (ThemeItem) themesGrid.getItemAtPosition(position);
        ThemeOptionsDialog dialog = ThemeOptionsDialog.newInstance("THEMES_SAVED", themeItem.fileName, themeItem.creator, themeItem.owned);
        // This dialog uses the activity's platform fragment manager, while the context-menu and
        // save dialogs use the support manager.
        dialog.show(activity.getFragmentManager(), "dialog");



    }

    /**
     * Returning true consumes the long press, so the context menu registered on the grid does not
     * open as well.
     */
    private boolean onSavedThemeLongClick(AdapterView parent, View v, int position, long id) {

        ThemeItem themeItem = (ThemeItem) themesGrid.getItemAtPosition(position);

        ThemeContextMenuDialog dialog = ThemeContextMenuDialog.newInstance(themeItem);
        // The target is this fragment, which implements ThemeContextMenuDialog.ThemeActionListener
        // and handles the resulting actions in onAction.
        dialog.setTargetFragment(this, CONTEXT_CALL_VALUE);

        dialog.show(fragmentActivity.getSupportFragmentManager(), "context_menu_dialog");

        return  true;

    }
    //--------------- SHOWS THEME GRID -------------

    private void showThemeGrid(){

        // Called from onCreateView and again after permission is granted. Each call swaps the
        // permission frame for the grid and save button and rebinds the adapter and listeners.
        themesGrid.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        permissionFrame.setVisibility(View.GONE);

        // Assign adapter to GridView
        themesGrid.setAdapter(themesAdapter);
        themesGrid.setNumColumns(3);
        themesGrid.setVerticalSpacing(40);
        themesGrid.setHorizontalSpacing(20);


        themesGrid.setOnItemClickListener((parent, v, position, id) -> onSavedThemeClick(parent, v, position, id));

        themesGrid.setOnItemLongClickListener((parent, v, position, id) -> onSavedThemeLongClick(parent, v, position, id));

        // The cache folder is recreated on every call; mkdirs just returns false when it already
        // exists.
        imagesDir = new File(activity.getCacheDir(), "images");
        imagesDir.mkdirs();

        // Every share and delete path is built from this fixed folder under the external storage
        // root.
        themesDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "CryptoWake" + File.separator + "themes" ;

    }
    //------------------------------------------


    //---------------------- SHOW PERMISSION PROMPT-------
    private void showPermissionPrompt(){
        // Hides the grid and save button and shows the frame holding the grant button. themesDir
        // is emptied while storage cannot be read.
        themesGrid.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        permissionFrame.setVisibility(View.VISIBLE);

        imagesDir = new File(activity.getCacheDir(), "images");
        imagesDir.mkdirs();

        themesDir = "" ;

    }
    //-------------------- SHARE IMAGE -------------
    private void shareImage(String filename, String where) {



        // Every image share reuses this one fixed file in the cache folder, overwriting the
        // previous image.
        File newFile = new File(imagesDir, "image_to_share.png");
        String imageFilePath = themesDir + File.separator + filename;

        Uri bmpUri = null;
        Bitmap finalBitmap = null;

        String msg = "";

        // INSTAGRAM_CONTEST decodes and pads the big image. INSTAGRAM and GENERAL copy the
        // "image_big.png" entry of the theme file straight into newFile. Any other value writes
        // nothing and sends empty text.
        switch (where) {
            case "INSTAGRAM_CONTEST": {
                finalBitmap = ZipUtils.decodeBitmap(imageFilePath, "image_big.png");

                // diff is height minus width, for example 1920 - 1080 = 840 for a 1080x1920 image.
                // It is passed to ImageUtils.padBottomRight along with 0 for the other amount, and
                // it is negative when the image is wider than tall.
                int diff = ( finalBitmap.getHeight() - finalBitmap.getWidth());
                finalBitmap = ImageUtils.padBottomRight(finalBitmap,diff,0);
                // try-with-resources closes the stream. A write failure is only printed, and the
                // share still goes ahead with whatever the file holds.
                try (FileOutputStream out = new FileOutputStream(newFile)) {
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // PNG is a lossless format, the compression factor (100) is ignored
                } catch (IOException e) {
                    e.printStackTrace();
                }

                msg = "https://www.instagram.com/demo_account";
            }
            break;

            case "INSTAGRAM": {
                ZipUtils.extractEntry(
                        imageFilePath,
                        "image_big.png", newFile);
                msg = "https://www.instagram.com/demo_account";
            }
            break;

            case "GENERAL": {
                ZipUtils.extractEntry(
                        imageFilePath,
                        "image_big.png", newFile);
                msg = "@demo_account";
            }
            break;

            default: {
                msg = "";
            }
            break;

        }

        // Maps the cache file to a content URI that the receiving app can read through the read
        // grant below.
        bmpUri = FileProvider.getUriForFile(
                activity,
                "ir.sellario.cryptowake2.provider", newFile);


        if (bmpUri != null) {
            // Construct a ShareIntent with link to image
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The provider supplies the type, which FileProvider derives from the file extension,
            // so this gives image/png.
            shareIntent.setDataAndType(bmpUri, activity.getContentResolver().getType(bmpUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);


            // Launch sharing dialog for image
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }


    }
    //----------------- ON ATTACH -------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast runs before the listener check, so a context that is not a FragmentActivity
        // fails with ClassCastException first. fragmentActivity supplies the support fragment
        // manager for the dialogs.
        fragmentActivity = (FragmentActivity) context;

        if (context instanceof SavedThemesListener) {
            listener = (SavedThemesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    //------------------ ON CLICK METHODS ---------------
    @Override
    public void onClick(View v){
        // Handles the save and grant buttons whose listeners are set in onCreateView.
        switch (v.getId()){

            case R.id.btn_grant_storage_perm:
            {
                // Both read and write access are requested because onCreateView shows the grid
                // only when both are granted. Below API 23 nothing is requested, since the prompt
                // is never shown there.
                String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    requestPermissions(permissions, PERMISSION_CALL_VALUE);
                }

            }
            break;

            case R.id.btn_save_theme:{

                // hasStoragePermission may start a request and return false, in which case only a
                // log line is written.
                if (hasStoragePermission()) {

                    themeSaver.createFolders("sdcard");

                    // Both calls are on MainActivity, so a host of any other type fails here with
                    // ClassCastException.
                    if( ((MainActivity) getActivity()).hasSavedTheme() ) {

                        ((MainActivity) getActivity()).startScreenshotMode();
                    }
                    else
                    {
                        Toast.makeText(activity, "Failed to generate and save main theme file!", Toast.LENGTH_LONG).show();
                    }


                } else {

                    Log.d("Page2_Saved_Frag", "No Permission!");

                }

            }
            break;
        }

    }
    //----------------- ON CONTEXT ITEM SELECTED --------------------------------
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.edit: {
                return true;
            }
            case R.id.add: {
                return true;
            }

            case R.id.delete: {

                return true;
            }
        }
        return super.onContextItemSelected(menuItem);
    }
    //----------------- ON CREATE -------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }

        activity = getActivity();
        resources = getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Built once here so that clicks and permission results can call createFolders later.
        themeSaver = new ThemeFolders(activity);

    }
    //--------- ON CREATE CONTEXT MENU -------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Inflates menu_list only for the theme grid, which onCreateView registers for context
        // menus.
        if (v.getId() == R.id.gridview_themes) {
            activity.getMenuInflater().inflate(R.menu.menu_list, menu);
        }
    }
    //----------------- ON CREATE VIEW -------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page2_saved_frgment, container, false);


        // Find the GridView resource.
        themesGrid = view.findViewById(R.id.gridview_themes);

        saveButton = view.findViewById(R.id.btn_save_theme);
        grantPermissionButton = view.findViewById(R.id.btn_grant_storage_perm);

        saveButton.setOnClickListener(this);
        grantPermissionButton.setOnClickListener(this);

        permissionFrame = view.findViewById(R.id.permission_frame);

        // Create a new Adapter
        themesAdapter = new StyleGridAdapter(activity, "THEMES_SAVED");

        // Refresh
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Pull to refresh rebuilds the adapter through reloadThemes, which also stops the spinner.
        swipeRefresh.setOnRefreshListener(() -> reloadThemes());

        // Context Menu Obtain the View.
        registerForContextMenu(themesGrid);


        // Check for permissions here
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The grid appears only when both permissions are granted; otherwise the prompt with
            // the grant button appears.
            if( (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
                // proceed to show theme grid!
                showThemeGrid();
            }
            else {
                // show permission prompt;
                showPermissionPrompt();
            }
        } else {
            // Granted at install before API 23.
            showThemeGrid();
        }


        return view;
    }
    //----------------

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
    //---------------------------------- ON REQUESTED PERMISSIONS RESULTS ---------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == PERMISSION_CALL_VALUE) {
            // Fewer than two results counts as failure; a cancelled request delivers an empty
            // array. Otherwise read (index 0) and write (index 1) must both be granted, matching
            // the order requested in onClick.
            if ((grantResults.length < 2) || (grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults[1] == PackageManager.PERMISSION_DENIED) ) {

                Toast.makeText(activity, "Storage permission failed to access.", Toast.LENGTH_SHORT).show();
                showPermissionPrompt();
            }
            else {
                // Show themes grid
                showThemeGrid();

                // Folders are created and the list reloaded only after showThemeGrid has set
                // themesDir.
                themeSaver.createFolders("sdcard");
                reloadThemes();

            }
        }

    }
    //-----------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so it opens once per setting rather than
        // on every resume.
        if(SettingsStore.showSaveDialog) {
            SettingsStore.showSaveDialog = false;
            ThemeSaveDialog themeSaveDialog = new ThemeSaveDialog();
            themeSaveDialog.setTargetFragment(this, SAVE_CALL_VALUE);
            themeSaveDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog_save");
        }
    }

    @Override
    public void onAction(String filename, String action) {

        // Unknown actions are ignored. APPLY_TEST shares the padded INSTAGRAM_CONTEST image, and
        // SHARE_IMAGE shares the unpadded one with the GENERAL text.
        switch (action) {

            case "DELETE_THEME":
                deleteTheme(filename);
                break;

            case "SHARE_IMAGE":
                shareImage(filename, "GENERAL");
                break;

            case "APPLY_TEST":
                shareImage(filename, "INSTAGRAM_CONTEST");
                break;

            case "SHARE_THEME":
                shareTheme(filename);
                break;

            default:
                break;

        }

    }
    //------------------------------------------------------------------------------------------
    public void reloadThemes() {

        // The old adapter is notified and then replaced by a new "THEMES_SAVED" adapter, which the
        // grid is rebound to. Finally the refresh spinner is stopped, which also covers calls from
        // deleteTheme and the permission result.
        themesAdapter.notifyDataSetChanged();
        themesAdapter = new StyleGridAdapter(activity, "THEMES_SAVED");
        themesGrid.invalidateViews();
        themesGrid.setAdapter(themesAdapter);
        swipeRefresh.setRefreshing(false);
    }
}
