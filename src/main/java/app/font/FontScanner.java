package app.font;

import android.content.Context;
import android.os.Environment;

import app.feeds.FileItem;
import app.feeds.FileKey;
import app.settings.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

// ==========
// Font Scanner
// ==========
// assets/fonts   Font files included and built into the apk. 
// /storage/emulated/0/CryptoWake/assets/fonts    Font files uploaded by user to external file system. 
//      Appended to list if SettingsStore.extendedFontsEnabled = true;

public class FontScanner {
	
	private File fontDir;
	private final ArrayList<FileKey> assetFonts  = new ArrayList<>();
	private final ArrayList<FileKey> extendFonts = new ArrayList<>();
	private final ArrayList<Boolean> assetFlags  = new ArrayList<>();
	private final ArrayList<Boolean> extendFlags = new ArrayList<>();
	private final ArrayList<File>    assetFiles  = new ArrayList<>();
	private final ArrayList<File>    extendFiles = new ArrayList<>();
	private final ArrayList<FileItem> assetList  = new ArrayList<>();
	private final ArrayList<FileItem> extendList = new ArrayList<>();
	private final ArrayList<FileItem> list       = new ArrayList<>();
	
	
	// Return the string with the suffix appended unless it already ends with it
	private static String appendSuffix(String testString, String suffix) {
		String theString = testString;
		
		// A null string yields the suffix alone.
		if (theString == null) {
			theString = suffix;
		}
		else {
			if (!theString.endsWith(suffix)) {
				theString += suffix;
			}
		}
		return theString;
	}
	   
	
	// Specify the location of the external font folder.
	public FontScanner() {
		this.fontDir = new File(Environment.getExternalStorageDirectory() 
				                 + File.separator + "CryptoWake" + File.separator + "assets", "fonts");
	}
	
	
	// get a list of fonts, including the default set from assets and
	// then any additional with preference option.
	public ArrayList<FileItem> listFonts(Context activity) {
		String packedFonts = "fonts";
		
		// Get the list of included fonts
		try { // get the list of fonts included with the install
	        String[] files = activity.getAssets().list(packedFonts);
	        for(String filename1 : files) {
	        	if (filename1 != null) {
	            // Names of five characters or fewer are skipped, which also keeps the substring
	            // below in range; "a.ttf" is skipped.
	            if (filename1.length() > 5) {
	            // Only the last three characters are compared, case-sensitively, so "X.TTF" is
	            // rejected and no dot is required.
	            String checkExt = filename1.substring((filename1.length() - 3));
	            if ( (("ttf".equals(checkExt)) || ("otf".equals(checkExt))) ) {
	            	// Keys take the form "fonts/Name.ttf", the asset path form loadTypeface
	            	// accepts.
	            	FileKey fileKey = new FileKey(appendSuffix(packedFonts, "/") + filename1);
	            	assetFonts.add(fileKey);
	            	assetFlags.add(false);
	            	assetFiles.add(null);
	            }		            
	          }
	        }
	      }
	    } catch (NullPointerException e) {
	    	e.printStackTrace(); // Print stack trace and continue...
			  
	    }
	    catch (IOException e) {
	          e.printStackTrace(); // Print stack trace and continue...
	    }
		assetList.clear(); // Start with a fresh list
		
		for (int h = 0; h < assetFonts.size(); h++) {
			FileItem item = new FileItem(assetFonts.get(h), assetFiles.get(h), assetFlags.get(h));
			assetList.add(item); // builds asset item list
		}
		
		// Reset the working lists and sort the asset items
		assetFonts.clear();
		assetFiles.clear();
		assetFlags.clear();
		if (assetList.size() > 0) Collections.sort(assetList, (item1, item2)->compareAssetEntries(item1, item2));
		
		// See if installed fonts need to be loaded from external storage
		if (SettingsStore.extendedFontsEnabled) {
		// Installed fonts.
		try {
	      // If the folder is missing, listFiles returns null and the catch below leaves the
	      // external list empty.
	      for (File file : fontDir.listFiles()){
	      	// This tests the file size in bytes, not the name length used for assets.
	      	if (file.length() > 5) {
	      		 String checkExt = file.getName().substring(Math.max(0, file.getName().length()-3));
                 // Supported font files, truetype and open-type
	      		 if ( (("ttf".equals(checkExt)) || ("otf".equals(checkExt))) ) {
	      		  FileKey fileKey = new FileKey(file.getAbsolutePath());
	      		  extendFonts.add(fileKey);
	    		  extendFlags.add(true);
	    		  extendFiles.add(file);
	    		}
	      	}
	      }
	    } catch (Exception e) {
	     	 e.printStackTrace(); // Print stack trace and continue...
	    }
		} // extendFont preference option
		
		// ****************
		// External font keys have been added to the extend array. Make FileItems and add:
		// ****************
		extendList.clear();
		for (int g = 0; g < extendFonts.size(); g++) {
			FileItem itemN = new FileItem(extendFonts.get(g), extendFiles.get(g), extendFlags.get(g));
			extendList.add(itemN); // Set the extend item list
		}
		extendFonts.clear();
		extendFiles.clear();
		extendFlags.clear();
		if (extendList.size() > 0) Collections.sort(extendList, (item1, item2)->compareFileEntries(item1, item2));
		
		// *****************
		// Combine the two sorted lists, asset fonts first,
		// for displaying in category groups. 
		// ****************
		list.clear();
		// Asset fonts always come before external ones, and each group is sorted on its own.
		if (assetList.size() > 0) list.addAll(assetList);
		
		assetList.clear();
		if (extendList != null && extendList.size() > 0) {
			list.addAll(extendList);
			extendList.clear();
		}
		// The returned list is a field of this scanner, cleared and refilled by the next call.
		return list;
	}
	
	
	private static int compareAssetEntries(FileItem item1, FileItem item2) {
		// String.compareTo order is case-sensitive, so uppercase names sort before lowercase ones.
		return item1.getKey().getBaseName().compareTo(item2.getKey().getBaseName());
    }
	private static int compareFileEntries(FileItem item1, FileItem item2) {
		return item1.getKey().getBaseName().compareTo(item2.getKey().getBaseName());
    }
	
	
	
	// Return the index of the item `direction` steps away from the named font
	public int getAdjacentIndex(String filename, int direction, Context activity) {
		ArrayList<FileItem> fontList = listFonts(activity);
		int i = 0;
		int foundIndex = 0;
		for (FileItem el: fontList){
			// Matching is on the full path; if nothing matches, stepping starts from index 0, and
			// with duplicates the last match wins.
			if (el.key.path.equals(filename)){
				foundIndex = i;
			}
			i++;
		}
        // Return the (index + direction) in a loop or negative, go back to end.
		int size = fontList.size() - 1;
		// Wraps only once: with 5 fonts, index 4 plus 1 gives 0 and index 0 minus 1 gives 4, but a
		// step larger than the list size stays out of range.
		int index = foundIndex + direction;
		if(index < 0){
			index = fontList.size() + index;
		}else if (index > size){
			index = index - fontList.size();
		}
		return index;
	}
	
}
