package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import app.settings.SettingsStore;

import java.io.File;

/**
 * Loads typefaces from the font assets or from external storage.
 */
public class FontLoader {
	
	/*
	 * ===========
	 * loadTypeface()
	 * ===========
	 */	
	// Load a selected font from assets or external storage
	public Typeface loadTypeface(Context context, String assetPath) {
		String packedFonts = SettingsStore.fontNames;
		
		// A null path or a null font name list skips straight to the FjallaOne default at the end.
		if (assetPath != null && packedFonts != null){ // Font included files
			String fontName = assetPath.replace("fonts/", "");
			
			// This is a substring test on the whole name list, so any name contained in it is
			// treated as a packed asset.
			if (packedFonts.contains(fontName)) {
				try {
					// Try to load asset font	        
					if ( Typeface.createFromAsset(context.getAssets(), assetPath) != null) { 
						return Typeface.createFromAsset(context.getAssets(), assetPath);
					}
				} catch (Exception e) {  // Catch any Exceptions
					// A failed asset load falls through to the FjallaOne default.
					e.printStackTrace();  // Print stack trace and continue...
				}
			}
			else { // External file
	
				String externalPath = "";
				// Stripping the device's external storage root lets the path be rebuilt on that
				// root below.
				fontName = assetPath.replace(Environment.getExternalStorageDirectory().getPath() + File.separator, ""); // Replace the default path
				
				try { 
					String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "";	        	    
	               
					File externalFont = new File("");
		            if (fontName.startsWith("CryptoWake/assets/fonts")) {
		           	 externalPath = rootPath + fontName ; // Add the full path
		           	externalFont = new File(externalPath);
		            }
		            else {
		           	 externalPath = fontName; // Outside the font folder: the empty file is never found
		            }
		            
		            // A missing external file falls back to FjallaOne here rather than at the end.
		            if (!externalFont.exists()){
		           	 Log.w("FontUtils", "Font " + externalPath + " Not Found!..");
			         fontName = "FjallaOne.ttf"; // Reset the value
			         assetPath = "fonts/" + fontName; // Need a font to use
			         return Typeface.createFromAsset(context.getAssets(), assetPath);
		            }
		            else {
		           	 Log.i("FontUtils", "Font file " + externalFont.getAbsolutePath() + " Found.");
		           	 
		           	// Use the external font
		           	 if (Typeface.createFromFile(externalPath) != null) { 
		                    return Typeface.createFromFile(externalPath);
		            }
		            }
				} catch (Throwable e) {
					 e.printStackTrace();
				}
			}
		}
		// Should be fjallaOne Font from assets then
		return Typeface.createFromAsset(context.getAssets(), "fonts/FjallaOne.ttf");
	}
}
