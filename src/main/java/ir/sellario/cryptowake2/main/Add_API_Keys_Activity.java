/*
 * Edits the per-provider API keys held in SettingsStore.personalApiKeys, one CustomApiKeyView per
 * map entry, each hinted by the status from AppUtils.getApiKeyByType. Saving copies the views back
 * into the map and writes it as JSON to default shared preferences under "Map_Personal_API_Keys".
 * Export saves first, then asks the system document picker for a target and writes the map
 * encrypted with CryptoUtils. Import opens a document, decodes a map through SettingsStore2, and
 * replaces both the stored map and the views. onResume flashes the row whose tag matches the
 * "SELECTED" extra.
 */
package ir.sellario.cryptowake2.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import app.font.AppUtils;
import app.font.CryptoUtils;

import app.settings.SettingsStore;
import app.settings.SettingsStore2;

import app.ui2.CustomApiKeyView;

public class Add_API_Keys_Activity extends Activity implements View.OnClickListener {
	
	/**
	 * Holds the rows in the same order as keysContainer's children; saveKeys rebuilds the map only
	 * from this list.
	 */
	private ArrayList<CustomApiKeyView> keyViews;
	private Button cancelButton;
	private Button saveButton;
	private Activity activity;
	private String selectedFeature;
	private SharedPreferences.Editor prefsEditor;
	private LinearLayout keysContainer;
	private LinearLayout purchaseOverlay;
	private String usage;
	private SettingsStore2 keyCodec;
	private Button helpButton;
	private Button importButton;
	private Button exportButton;
	/**
	 * These codes tell the two document-picker results apart in onActivityResult.
	 */
	private final int EXPORT_REQUEST_CODE = 2001; 
	private final int IMPORT_REQUEST_CODE = 2002;
	/**
	 * The dialog cannot be dismissed by tapping outside. Its negative button opens the purchase
	 * screen with SELECTED set to FEEDS_PACK, and a failing show is only logged.
	 */
	private void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
               .setTitle(title)
               .setIcon(R.drawable.ic_key_24)
               .setCancelable(false)
               .setPositiveButton("Ok",
                   new DialogInterface.OnClickListener() {
                	   public void onClick(DialogInterface dialog, int id) {
                		   dialog.dismiss();
                       }
                   })
               .setNegativeButton("Subscribe now",
            		   new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	        	   // Uses the activity field because inside the anonymous listener
            	        	   // 'this' is the listener.
            	        	   Intent feedsPurchaseIntent = new Intent(activity, PurchaseListActivity.class);
            	               feedsPurchaseIntent.putExtra("SELECTED", "FEEDS_PACK");
            	               startActivity(feedsPurchaseIntent);
            	           }
            	       });
        AlertDialog alert = builder.create();
        try {
     		alert.show();
    	} catch (Exception e) {
    	   e.printStackTrace();
    	}
	}
	private void loadKeys(boolean freshLoad) {
		// With freshLoad false the rows are appended, so every entry gets a second view.
		if (freshLoad) {
    		 keysContainer.removeAllViews();
    		 keyViews.clear();
    	}
		// the hint is carried over to the next key when its type is unknown
		String keyBoxHint = ""; 
		for (Map.Entry<String, String> entry : SettingsStore.personalApiKeys.entrySet()) {
    		String key = entry.getKey();
    		String val = entry.getValue();
			// Element 1 of the returned array is the status label that the switches below map to a
			// hint.
			String[] APIKey = AppUtils.getApiKeyByType(key, true, 0, usage);
			Log.d("APIKEY", "USAGE: " + usage);
			int status;
			switch (APIKey[1]) {
				case "NA": status = 0; break;
				case "NR": status = 1; break;
				case "Personal": status = 2; break;
				case "Premium": status = 3; break;
				default: status = -1; break;
			}
			switch (status) {
				// Statuses 0 and 2 share the same hint; status -1 matches no case.
				case 0: case 2: keyBoxHint = "Subscribe/Add Personal Key"; break;
				case 1: keyBoxHint = "Key not required"; break;
				case 3: keyBoxHint = "Premium Key Available"; break;
			}
			addKeyView(key, val, keyBoxHint);
			
    	}
	}
	private void saveKeys() {
		// The map is cleared and refilled from the views, so a later row with the same provider
		// name overwrites an earlier one.
		SettingsStore.personalApiKeys.clear();
		
		for (CustomApiKeyView av : keyViews) {
			SettingsStore.personalApiKeys.put(av.getAPI_Provider_Name(), av.getAPIKey_Value());
		}
    	Gson jsonHelper = new Gson();
    	String updatedJson = jsonHelper.toJson(SettingsStore.personalApiKeys);
		prefsEditor.putString("Map_Personal_API_Keys", updatedJson);
		// apply() writes asynchronously, so finish() right after saving does not wait for the
		// disk.
		prefsEditor.apply();
	}
	private void addKeyView(String apiName, String apiKey, String hint) {
		CustomApiKeyView apiKeyView = new CustomApiKeyView(activity);
		apiKeyView.setAPI_Provider_Text(apiName);
		apiKeyView.setAPIKey_Text(apiKey);
		apiKeyView.setAPIKey_Hint(hint);
		// The provider-name tag is what onResume matches against the SELECTED extra.
		apiKeyView.setTag(apiName);
		keysContainer.addView(apiKeyView);
		keyViews.add(apiKeyView); 
	}

	private void exportKeys() {
		final Calendar c = Calendar.getInstance();
		@SuppressLint("SimpleDateFormat") String dateformat = new SimpleDateFormat("yyMMdd_HHmm").format(c.getTime());
		// Saving first makes the export include the edits currently on screen.
		saveKeys();
		Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
		exportIntent.setType("application/cwk");
		// The suggested file name carries the current time at minute resolution in yyMMdd_HHmm
		// form.
		exportIntent.putExtra(Intent.EXTRA_TITLE, "CryptoWake_APIKeys_"+ dateformat+".cwk");
		startActivityForResult(exportIntent, EXPORT_REQUEST_CODE);  
	}
	private void importKeys() {
		Intent exportIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
		// Any file type can be picked; whether it holds keys is decided only by decoding it.
		exportIntent.setType("*/*");
		startActivityForResult(exportIntent, IMPORT_REQUEST_CODE);  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		Uri targetUri; 
		if (requestCode == EXPORT_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// A null result or URI returns silently with no toast and skips the super call
				// below.
				if(resultData == null) return;
				targetUri = resultData.getData();
				if(targetUri == null) return;
				 
				try {
					// On the caught exceptions the trace is logged and a failure toast is shown.
					OutputStream outputStream = getContentResolver().openOutputStream(targetUri);
					// A false result from encryptObjectToStream gets the same failure toast as a
					// thrown exception.
					boolean success = CryptoUtils.encryptObjectToStream(SettingsStore.personalApiKeys, outputStream, "YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT");
					Toast toast;
	    				if (success) toast = Toast.makeText(activity, "All KEYS Exported.", Toast.LENGTH_LONG);
	    				else toast = Toast.makeText(activity, "Failed to export KEYS!", Toast.LENGTH_LONG);
	    				toast.show();
				} catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Failed to export KEYS!", Toast.LENGTH_LONG).show();
				}
			} else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(activity, "Export Canceled!", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == IMPORT_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if(resultData == null) return;
				targetUri = resultData.getData();
				if(targetUri == null) return;
				// Perform operations on the document using its URI.

				Log.d("PICKER", targetUri.getPath()); 
				try {
					InputStream inputStream = getContentResolver().openInputStream(targetUri);
					// The result is cast unchecked to a String-to-String HashMap, with the label
					// argument passed through as given.
					HashMap<String, String> map = (HashMap<String, String>)keyCodec.readMapFromStream(inputStream, "ENCRYPTED_MAP_OBJECT");
					Toast toast;
			    	// A null or empty map (readMapFromStream's result when decryption fails) counts as a
			    	// failed import and leaves the stored keys untouched.
			    	// On success the imported map replaces SettingsStore's, is written under the
			    	// same key saveKeys uses, and the views are rebuilt.
			    	if (map != null && !map.isEmpty()) {
						SettingsStore.personalApiKeys = map;
			    		SharedPreferences.Editor prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit();
			    		Gson jsonHelper = new Gson();
			    	    String jsonValue = jsonHelper.toJson(SettingsStore.personalApiKeys);
			    	    prefs.putString("Map_Personal_API_Keys", jsonValue);
			    	    prefs.apply();
			    		// Rebuilds every row from the newly imported map.
			    		loadKeys(true);
			    		toast = Toast.makeText(activity, SettingsStore.personalApiKeys.size() + " KEYS Imported.", Toast.LENGTH_SHORT);
			    	} else toast = Toast.makeText(activity, "Failed to import KEYS!", Toast.LENGTH_LONG);
			    	toast.show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Failed to import KEYS!", Toast.LENGTH_LONG).show();
				}

			} else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(activity, "Import Canceled!", Toast.LENGTH_SHORT).show();
			}
		}
		// Reached for every result except those that returned early on a null result or URI.
		super.onActivityResult(requestCode, resultCode, resultData);
	}
	  @Override
	    public void onClick(View v) {
	        // All five buttons registered in onCreate are routed here by view id.
	        switch (v.getId()) {
	            case R.id.btn_cancel:
	            	cancelButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	                // Cancel finishes without saveKeys, so any edits on screen are discarded.
	                finish();
	                break;
	            case R.id.btn_save:
	            	saveButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	            	saveKeys();
	                finish();
	                break;
	            case R.id.btn_import:
	            	importButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	            	importKeys();
	                break;
	            case R.id.btn_export:
	            	exportButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	            	exportKeys();
	                break;
	            case R.id.btn_help:
	            	helpButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	            	showDialog("Feeds and API-Keys", getString(R.string.api_key_description));
	            	break;
	        }
	         
	    }
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.feeds_add_api_keys);
	        // One editor is created here and reused by every saveKeys call.
	        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    	activity = this;
	    	Intent getIntent = getIntent();
        	selectedFeature = getIntent.getStringExtra("SELECTED"); 
        	usage = getIntent.getStringExtra("USAGE");
        	// Missing extras become empty strings; usage is passed to getApiKeyByType for every
        	// key.
        	if (selectedFeature == null) selectedFeature = "";
        	if (usage == null) usage = "";
        	keyCodec = new SettingsStore2(activity);
	        keysContainer = findViewById(R.id.views_frame);
	        keyViews = new ArrayList<>();
	        cancelButton = findViewById(R.id.btn_cancel);
	        saveButton = findViewById(R.id.btn_save);
	        importButton = findViewById(R.id.btn_import);
	        exportButton = findViewById(R.id.btn_export);
	        helpButton = findViewById(R.id.btn_help);

	        cancelButton.setOnClickListener(this);
	        saveButton.setOnClickListener(this);
	        importButton.setOnClickListener(this);
	        exportButton.setOnClickListener(this);
	        helpButton.setOnClickListener(this);
	        purchaseOverlay = findViewById(R.id.purchase_overlay);
	        purchaseOverlay.setVisibility(View.GONE);

    		// This must come after keysContainer and keyViews are assigned, since loadKeys uses
    		// both.
    		loadKeys(true);
	    }
	  @Override
	    protected void onResume() {
	    	super.onResume();
	    	
	    	// A feature name of one character or less skips the highlight; onCreate has already
	    	// replaced null with an empty string.
	    	if (selectedFeature != null && selectedFeature.length() > 1)
	    	{
	    		for (View keyView : keyViews) {
	    			if (keyView.getTag().equals(selectedFeature)) {
	    				// requestChildFocus asks the parent to bring the matching row into view;
	    				// the flash then starts after 1000 ms and lasts 700 ms.
	    				keyView.getParent().requestChildFocus(keyView, keyView);    
	    				keyView.setVisibility(View.VISIBLE);
	    				YoYo.with(Techniques.Flash).delay(1000).duration(700).playOn(keyView);
	    			}
	    				
	    		}
	    	}
	    }
}
