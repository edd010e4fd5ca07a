/*
 * Supplies the cells of a style-picker grid, choosing its data source once in the constructor from
 * the usage string. Most usages load parallel drawable and name arrays from resources, while
 * THEMES_SAVED scans a themes folder on external storage and reads each .cwx archive's thumbnail
 * and manifest. getView reuses cells through a ViewHolder tag and fills them by the same usage
 * switch, applying the color filter and mode set in the constructor. getCount reports the names
 * length captured at construction, so an adapter's usage and data never change after it is built.
 */
package app.style;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.sellario.cryptowake2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.core.content.ContextCompat;
import app.font.CryptoUtils;
import app.font.ZipUtils;

import app.settings.SettingsStore;

public class StyleGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Parallel with names: index i of drawables, names and, for THEMES, lockStatuses all describe
	 * the same cell.
	 */
	private TypedArray drawables;
	private TypedArray frontDrawables;
	private String[] names;
	/**
	 * Built only for THEMES when imageScale is nonzero, with one entry per drawable.
	 */
	private Drawable[] scaledDrawables;
	private int filterColor;
	/**
	 * DST keeps the destination pixels, so with this default the color filter leaves images
	 * unchanged; the CLOCKS and UNLOCKZONE usages switch to MULTIPLY to tint them.
	 */
	private PorterDuff.Mode colorMode = PorterDuff.Mode.DST;
	private int count;
	private String[] lockStatuses;
	private Activity activity;
	private String usage;
	private Drawable placeholderDrawable;
	/**
	 * This array and the three after it serve THEMES_SAVED only, sized to the number of .cwx files
	 * and indexed in the order listFiles returned them.
	 */
	private Bitmap[] thumbnail;
	private boolean validated[];
	private String[] fileNames;
	private String[] creators;

	// Constructor
	public StyleGridAdapter(Activity activity, String usage) {
		this.activity = activity;
		this.usage = usage;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.d("Styles_Activity", "Usage:" + usage);
		Resources resources = this.activity.getResources();
		// Usage must match one of these cases; otherwise names stays null and the count assignment
		// after the switch throws NullPointerException.
		switch (this.usage) {
			case "THEMES":
				drawables = resources.obtainTypedArray(R.array.style_themes_drawables);
				names = resources.getStringArray(R.array.style_themes_texts);
				lockStatuses = resources.getStringArray(R.array.style_themes_lock_stat);
				filterColor = 0;
				colorMode = PorterDuff.Mode.DST;
				// Zero skips pre-scaling, 1 wraps the original bitmaps, and larger values divide
				// both sides, e.g. a 400x300 bitmap at scale 2 becomes 200x150.
				if (SettingsStore.imageScale != 0) {
					scaledDrawables = new BitmapDrawable[drawables.length()];
					for (int i = 0; i < drawables.length(); i++) {
						// The cast requires every entry in the themes array to be a bitmap
						// drawable.
						Bitmap bm = ((BitmapDrawable) ContextCompat.getDrawable(this.activity, drawables.getResourceId(i, -1))).getBitmap();
						if (SettingsStore.imageScale > 1) {
							scaledDrawables[i] = new BitmapDrawable(this.activity.getResources(), Bitmap.createScaledBitmap(bm, bm.getWidth() / (SettingsStore.imageScale), bm.getHeight() / (SettingsStore.imageScale), true));
						} else {
							scaledDrawables[i] = new BitmapDrawable(this.activity.getResources(), bm);
						}
					}
				}
				break;
			// Same arrays as THEMES but without building scaled copies.
			case "THEMES_ORIGINAL":
				drawables = resources.obtainTypedArray(R.array.style_themes_drawables);
				names = resources.getStringArray(R.array.style_themes_texts);
				lockStatuses = resources.getStringArray(R.array.style_themes_lock_stat);
				filterColor = 0;
				colorMode = PorterDuff.Mode.DST;
				break;
			// Backgrounds have back and front layers; getView reads the front array only for names
			// containing " 2L". Filter and mode stay at 0 and DST.
			case "BACKGROUNDS":
				drawables = resources.obtainTypedArray(R.array.style_backgrounds_drawables_back);
				frontDrawables = resources.obtainTypedArray(R.array.style_backgrounds_drawables_front);
				names = resources.getStringArray(R.array.style_backgrounds_names);
				break;
			case "UNLOCKZONE":
				drawables = resources.obtainTypedArray(R.array.style_unlockzone_drawables);
				names = resources.getStringArray(R.array.style_unlockzone_texts);
				filterColor = SettingsStore.unlockZoneColor;
				colorMode = PorterDuff.Mode.MULTIPLY;
				break;
			case "CLOCKS":
				drawables = resources.obtainTypedArray(R.array.style_clocks_drawables);
				resources.obtainTypedArray(R.array.style_clocks_hour_drawables).recycle();
				resources.obtainTypedArray(R.array.style_clocks_minute_drawables).recycle();
				names = resources.getStringArray(R.array.style_clocks_texts);
				filterColor = SettingsStore.clockColor;
				colorMode = PorterDuff.Mode.MULTIPLY;
				break;
			case "BATTERY":
			case "MEDIA":
			case "NOTIFICATION":
			case "DASHBOARD":
			case "WEATHER":
				// The other Styles_Activity grids: style_<usage>_drawables and style_<usage>_texts
				String prefix = "style_" + this.usage.toLowerCase();
				drawables = resources.obtainTypedArray(resources.getIdentifier(prefix + "_drawables", "array", activity.getPackageName()));
				names = resources.getStringArray(resources.getIdentifier(prefix + "_texts", "array", activity.getPackageName()));
				break;
			case "THEMES_SAVED":
				String localPath = Environment.getExternalStorageDirectory() + File.separator + "CryptoWake";
				File directory = new File(localPath, "themes");
				File[] files = directory.listFiles();
				// A missing or empty folder returns before count is set, so the grid shows no
				// cells and the per-theme arrays stay null.
				if (files != null && files.length != 0) {
					int themeCount = 0;
					// The first pass only counts matching files so the arrays can be sized;
					// contains matches ".cwx" anywhere in the name, not only as the suffix.
					int every = 0;
					for (File file : files) {
						if (file.getName().contains(".cwx"))
							every++;
					}
					thumbnail = new Bitmap[every];
					names = new String[every];
					validated = new boolean[every];
					fileNames = new String[every];
					creators = new String[every];
					for (File file : files) {
						if (file.getName().contains(".cwx")) {
							thumbnail[themeCount] = ZipUtils.decodeBitmap(file.getPath(), "image_small.png");
							HashMap<String, String> manifest = ZipUtils.readKeyValueMap(file.getPath(), "manifest.info");
							// Missing manifest keys fall back to the file name for the title and
							// "N/A" for the creator.
							names[themeCount] = manifest.get("Theme_Name") != null ? manifest.get("Theme_Name") : file.getName();
							creators[themeCount] = manifest.get("Theme_Creator") != null ? manifest.get("Theme_Creator") : "N/A";
							// True only when the manifest has a Validation value that decrypts
							// with this device's identifier to the expected marker text; a missing
							// key, a failed decryption or any other text gives false.
							validated[themeCount] =
									manifest.get("Validation") != null &&
											CryptoUtils.decryptWithDeviceId(manifest.get("Validation"), this.activity) != null &&
											CryptoUtils.decryptWithDeviceId(manifest.get("Validation"), this.activity).equals("THIS IS MINE");
							fileNames[themeCount] = file.getName();
							// themeItems mirrors the parallel arrays so getItem can hand out one
							// object per saved theme.
							themeItems.add(new ThemeItem(names[themeCount], fileNames[themeCount], creators[themeCount], validated[themeCount]));
							themeCount++;
						}
					}
					filterColor = 0;
					colorMode = PorterDuff.Mode.DST;
				} else {
					return;
				}
				break;

		}
		count = names.length;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// THEMES_SAVED returns the ThemeItem at that position; every other usage returns the
		// drawable resource id, or -1 when the entry is not a resource.
		Log.e("Styles_Activity", "getItem:" + position);
		switch (usage) {
			case "THEMES_SAVED":
				return themeItems.get(position);
			default:
				return drawables.getResourceId(position, -1);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		placeholderDrawable = activity.getResources().getDrawable(R.drawable.small_dna_res3);
		ViewHolder holder;
		// A fresh cell looks up its child views once and stores them in the tag; a recycled cell
		// reads them back instead of searching again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_gridview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img_gridview);
			holder.secondImage = (ImageView) convertView.findViewById(R.id.img_gridview_2);
			holder.frontImage = (ImageView) convertView.findViewById(R.id.img_gridview_front);
			holder.proBadge = (ImageView) convertView.findViewById(R.id.img_pro);
			holder.titleText = (TextView) convertView.findViewById(R.id.txt_gridview);
			holder.extraText = (TextView) convertView.findViewById(R.id.txt_gridview_extra);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Applied before the usage switch so every usage gets this adapter's filter and mode.
		holder.image.setColorFilter(filterColor, colorMode);
		holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		switch (usage) {
			case "THEMES":
				final int scale = SettingsStore.imageScale;
				com.bumptech.glide.Glide.with(activity).load(drawables.getResourceId(position, -1)).into(holder.image);
				holder.titleText.setText(names[position]);
				// Lock status: "P" premium, "FF" free, "D" with a DNA price in characters 2-3
				String lockStatus = lockStatuses[position];
				// Worked example: status "PD12" gives pro and module true, free false and price
				// parseInt("12") = 12. A status containing D but shorter than four characters
				// makes substring throw.
				final boolean pro = lockStatus.contains("P");
				final boolean free = lockStatus.contains("FF");
				final boolean module = lockStatus.contains("D");
				final int price = module ? Integer.parseInt(lockStatus.substring(2, 4)) : 0;
				if (free) {
					holder.extraText.setText("FREE");
					holder.extraText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryText2));
				}
				if (pro) {
					if (!SettingsStore.isFreeVersion)
						holder.extraText.setText("UNLOCKED");
					else
						holder.extraText.setText("PREMIUM");
					holder.extraText.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentDarker));
				}
				// The price is appended to the label set above, e.g. "PREMIUM  12 DNA", and only
				// in the free version while prices are not hidden.
				if (module && SettingsStore.isFreeVersion && !SettingsStore.hideDnaPrices) {
					holder.extraText.setText(holder.extraText.getText() + "  " + price + " DNA");
				}
				break;
			case "BACKGROUNDS":
				try {
					// A name such as "Forest 2L" marks a two-layer background, whose front image
					// is loaded over the back one.
					final boolean twoLayer = names[position].contains(" 2L");
					holder.twoLayer = twoLayer;
					com.bumptech.glide.Glide.with(activity).load(drawables.getResourceId(position, -1)).into(holder.image);
					if (twoLayer) {
						com.bumptech.glide.Glide.with(activity).load(frontDrawables.getResourceId(position, -1)).into(holder.frontImage);
					}
					holder.titleText.setText(names[position]);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "Low Memory !", Toast.LENGTH_LONG).show();
				}
				break;
			case "THEMES_SAVED":
				try {
					holder.image.setImageBitmap(thumbnail[position]);
					holder.extraText.setText(creators[position]);
					// Validated themes show the plain name on one background color; others get a
					// different color and, in the free version, a key mark after the name.
					if (validated[position]) {
						holder.titleText.setText(names[position]);
						holder.titleText.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent2Dark));
					} else {
						if (!SettingsStore.isFreeVersion)
							holder.titleText.setText(names[position]);
						else
							holder.titleText.setText(names[position] + " 🔑");
						holder.titleText.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccentDark));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case "CLOCKS":
				try {
					holder.image.setImageResource(drawables.getResourceId(position, -1));
					holder.titleText.setText(names[position]);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "Low Memory !", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				try {
					holder.image.setImageResource(drawables.getResourceId(position, -1));
					holder.titleText.setText(names[position]);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "Low Memory !", Toast.LENGTH_LONG).show();
				}
				break;
		}
		// THEMES decides the badge from the P flag in its lock status; other usages look for "
		// PRO" in the title text just set above.
		if (usage.equals("THEMES")) {
			String lockStatus1 = lockStatuses[position];
			final boolean pro = lockStatus1.contains("P");
			final boolean module = lockStatus1.contains("D");
			final int price = module ? Integer.parseInt(lockStatus1.substring(2, 4)) : 0;
			if (pro && SettingsStore.isFreeVersion)
				holder.proBadge.setVisibility(View.VISIBLE);
			else
				holder.proBadge.setVisibility(View.GONE);
		} else {
			if (holder.titleText.getText().toString().contains(" PRO") && SettingsStore.isFreeVersion)
				holder.proBadge.setVisibility(View.VISIBLE);
			else
				holder.proBadge.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		ImageView secondImage;
		ImageView frontImage;
		ImageView proBadge;
		TextView titleText;
		TextView extraText;
		boolean twoLayer;
	}

	/**
	 * Returning the position makes every cell its own view type, so the grid only passes back a
	 * convertView that was built for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The type count must exceed every value getItemViewType returns; with zero items it falls
		// back to the base adapter's single type.
		return getCount() > 0 ? getCount() : super.getViewTypeCount();
	}

	// ==== SAVED THEMES ====

	// Custom theme item
	public static class ThemeItem {
		public final String name;
		public final String fileName;
		public final String creator;
		public final boolean owned;

		ThemeItem(String name, String fileName, String creator, boolean owned) {
			this.name = name;
			this.creator = creator;
			this.fileName = fileName;
			this.owned = owned;
		}
	}

	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * THEMES_SAVED branch adds to it, even though it is declared last.
	 */
	private final List<ThemeItem> themeItems = new ArrayList<>();
}
