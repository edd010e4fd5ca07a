/*
 * Loads the app's stored settings from three SharedPreferences files into public static fields,
 * and holds the process-wide runtime state that other components read and write directly. The
 * constructor or loadPrefs must run first: both bind the static context, the preference files and
 * the default-file editor. loadPrefs then reads each key with a fallback default, parsing
 * JSON-encoded maps and lists with Gson, and relies on mergeStoredMaps and buildJsonFromArrays to
 * combine stored maps with defaults built from string-array resources. saveObject writes a value
 * back as JSON to the default file, and findActiveKey scans the shared notification map for an
 * ongoing entry. Nearly everything is static, so every instance and caller sees one shared copy.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ir.sellario.cryptowake2.R;

import com.google.gson.reflect.TypeToken;

import app.font.NotificationData;

import app.feeds.QuoteInfo;
import app.feeds.KlineIndicatorSettings;
import app.feeds.FourSignificantSettings;
import app.feeds.FiveSignificantSettings;
import app.feeds.RatesSettings;
import app.feeds.FiveSignificantRatesSettings;
import app.feeds.ConfigStrings;

/**
 * Besides the two extra editors, every field is static, so creating a second SettingsStore rebinds
 * the shared context and preference handles instead of making a separate store. Fields without
 * initializers hold the Java defaults (false, 0, null) until loadPrefs fills them, and fields with
 * initializers start from those values in each new process.
 */
public class SettingsStore{
	/**
	 * Binds the static context and the three preference files, then fills quoteInfos; it reads no
	 * setting values, so loadPrefs must still run before the setting fields hold stored data.
	 * Callers must pass a non-null context, because unlike loadPrefs there is no null check before
	 * the context is used.
	 */
	public SettingsStore(Context context){
		SettingsStore.appContext = context;

		prefs = PreferenceManager.getDefaultSharedPreferences(SettingsStore.appContext);
		// Usage and Temporary are separate private files from the default one: loadPrefs reads
		// openedAppsCached from Usage, and the feed-site maps, the flipper item and the weather
		// timestamps from Temporary, so a value written under one of those keys into the default
		// file is not the one loaded.
		SettingsStore.usagePrefs = SettingsStore.appContext.getSharedPreferences("Usage", Context.MODE_PRIVATE); // private
		SettingsStore.tempPrefs = SettingsStore.appContext.getSharedPreferences("Temporary", Context.MODE_PRIVATE); // private

		// prefsEditor is static and is the editor saveObject writes through; the other two editors
		// belong to this instance only.
		prefsEditor = prefs.edit();
		usageEditor = usagePrefs.edit();
		tempEditor = tempPrefs.edit();

		// Replaces each of the six slots with a fresh QuoteInfo, so values an earlier instance put
		// there are dropped; before the first construction every slot is null.
		for(int index = 0; index < quoteInfos.length; index++)
			quoteInfos[index]=new QuoteInfo();
	}

	/**
	 * Combines a JSON string map stored under key in the default preferences with a JSON map of
	 * defaults and returns the result in memory only; nothing is written back, so the merge is
	 * redone on each load until a caller saves the map. With removeNotInArrays the result has
	 * exactly the default keys; otherwise it keeps every stored key and adds the missing defaults.
	 * appContext must be bound first, because both the preference lookup and the caller's defaults
	 * come through it.
	 */
	private static HashMap<String, String> mergeStoredMaps(String key, String jsonString, boolean removeNotInArrays){
		// The anonymous TypeToken subclass keeps the generic HashMap<String, String> type that
		// erasure would drop, so Gson builds a map of String keys and String values.
		Type mapType = new TypeToken<HashMap<String, String>>(){}.getType();
		Gson jsonHelper = new Gson();
		// Fetched again from appContext rather than taken from the static prefs field, so the
		// merge reads whichever context was bound last.
		SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(SettingsStore.appContext);// default
		SettingsStore.appContext.getSharedPreferences("Usage", Context.MODE_PRIVATE); // private
		// Stays empty and is returned as is when the try block fails, for example when a parse
		// gives null (Gson returns null for an empty document) and the loops below throw
		// NullPointerException.
		HashMap<String, String> map = new HashMap();
		// With no stored entry the default JSON is parsed twice, giving two equal maps. A stored
		// string that is not valid JSON makes Gson throw here, outside the try block, so the
		// exception propagates to loadPrefs and stops the load.
		HashMap<String, String> map_Stored = jsonHelper.fromJson(prefs2.getString(key, jsonString), mapType);
		HashMap<String, String> map_Defaults = jsonHelper.fromJson(jsonString, mapType);

		try
		{
			// Example with defaults {A="", B=""} and stored {A=k1, C=k3}: this branch returns
			// {A=k1, B=""}, dropping C; the other branch returns {A=k1, C=k3, B=""}.
			if(removeNotInArrays)
			{
				// keep only the default keys, taking the stored value where one exists
				for(String k: map_Defaults.keySet())
				{
					// Copies only when the stored map has the key, so a default key with no stored
					// value keeps its default value in the result.
					if(map_Stored.containsKey(k))
						map_Defaults.put(k, map_Stored.get(k));
				}
				// map_Defaults is a fresh parse made in this call, so overwriting its values in
				// place and returning it affects no other caller or earlier result.
				map = map_Defaults;
			}
			else
			{
				// add the default keys that are missing from the stored map
				for(String k: map_Defaults.keySet())
				{
					// Stored values always win in this branch; a default only fills a key the
					// stored map lacks.
					if(!map_Stored.containsKey(k))
					{
						// Each key added from the defaults is logged under the HASHMAPS tag
						// together with the preference key it was added to, once per load.
						Log.d("HASHMAPS", "Key:"+k+" does not exist, added to "+key);
						map_Stored.put(k, map_Defaults.get(k));
					}
				}
				// Stored keys that are not in the defaults survive in this branch, so the map can
				// hold more entries than the default list.
				map = map_Stored;
			}
		}
		catch (NullPointerException npex)
		{
		}

		return map;
	}

	/**
	 * Reads every setting into its static field. A null context logs an error and returns before
	 * anything changes, leaving earlier values and prefsLoaded as they were. Otherwise the order
	 * matters: the context and the three preference handles are bound first because the JSON reads
	 * and buildJsonFromArrays use them. Each read passes a default, so a missing key yields that
	 * default; a key stored with another type makes SharedPreferences throw ClassCastException,
	 * and the final prefsLoaded = true is then not reached.
	 */
	public static void loadPrefs(Context context){
		//------------------------------------------------------------------------------------
		if(context == null)
		{
			Log.e("GV", "*** GV.GetPrefs(), Context is null! ***");
			// Returning here leaves appContext unchanged, so later helper calls keep using the
			// context bound before.
			return;
		}
		else
			SettingsStore.appContext = context;

		// Re-fetched on every load, so calling with a different context moves all later reads and
		// writes to that context's files.
		SettingsStore.prefs = PreferenceManager.getDefaultSharedPreferences(SettingsStore.appContext);// default
		SettingsStore.usagePrefs = SettingsStore.appContext.getSharedPreferences("Usage", Context.MODE_PRIVATE); // private
		SettingsStore.tempPrefs = SettingsStore.appContext.getSharedPreferences("Temporary", Context.MODE_PRIVATE); // private

		// Only the default file's editor is rebuilt here; saveObject depends on it, so saveObject
		// works after loadPrefs even when no instance was ever constructed.
		SettingsStore.prefsEditor = SettingsStore.prefs.edit();

		// FontLoader takes a font from the APK when its name is in this list.
		try {
			// Example: an assets/fonts folder holding A.ttf and B.ttf gives "A.ttf,B.ttf";
			// AssetManager.list returns names without the fonts/ prefix that the font fields
			// loaded below carry.
			SettingsStore.fontNames = String.join(",", context.getAssets().list("fonts"));
		} catch (java.io.IOException e) {
			// On IOException the list becomes null instead of empty, so readers must check for
			// null before splitting it.
			SettingsStore.fontNames = null;
		}

		// Light and dark fallbacks for the colour keys below; a stored colour int always overrides
		// them, and the parse happens on every load.
		int lightColor= Color.parseColor("#EEEEEE");
		int darkColor = Color.parseColor("#111111");
		Gson jsonHelper = new Gson();
		// Gson needs these captured generic types to build the right key and value classes; the
		// Integer-keyed types turn JSON keys such as "1" into Integer 1, so callers must look
		// those entries up with ints, not strings.
		Type boolMapType = new TypeToken<HashMap<String, Boolean>>(){}.getType();
		Type longMapType = new TypeToken<HashMap<String, Long>>(){}.getType();
		Type boolMapType2 = new TypeToken<HashMap<Integer, Boolean>>(){}.getType();
		new TypeToken<HashMap<Integer, Long>>(){}.getType();
		Type stringMapType2 = new TypeToken<HashMap<Integer, String>>(){}.getType();
		Type stringMapType1 = new TypeToken<HashMap<String, String>>(){}.getType();
		Type stringListType = new TypeToken<ArrayList<String>>(){}.getType();


		// Each world-time default has one entry under key 1, and the three maps are read
		// independently, so a stored map for one of them does not change the others' defaults.
		SettingsStore.worldTimeTypes = jsonHelper.fromJson(prefs.getString("Map_WorldTime_Types", "{\"1\":\"TIMEZONE\"}"), stringMapType2);
		SettingsStore.worldTimeValues = jsonHelper.fromJson(prefs.getString("Map_WorldTime_Values", "{\"1\":\"US/Central\"}"), stringMapType2);
		// Gson reads the quoted "false" in this default as Boolean false, and the quoted "0" in
		// the last-update default below as Long 0, because its adapters accept quoted booleans and
		// numbers.
		SettingsStore.worldTimeValuesDst = jsonHelper.fromJson(prefs.getString("Map_WorldTime_Values_DST", "{\"1\":\"false\"}"), boolMapType2);
		// Both site maps come from the Temporary file, not the default one, and start with a
		// single placeholder SAMPLE entry when nothing has been stored yet.
		SettingsStore.feedsSiteUpdated = jsonHelper.fromJson(tempPrefs.getString("Map_Feeds_Site_Updated", "{\"SAMPLE\":\"false\"}"), boolMapType);
		SettingsStore.feedsSiteLastUpdate = jsonHelper.fromJson(tempPrefs.getString("Map_Feeds_Site_LastUpdate", "{\"SAMPLE\":\"0\"}"), longMapType);
		//---------------------------------------------------------------------------------
		KlineIndicatorSettings feedInfo1 = new KlineIndicatorSettings();
		// The two default crypto feeds are built only to be serialized as the fallback JSON below;
		// they take effect only when List_Object_Feeds_Crypto has never been stored.
		KlineIndicatorSettings feedInfo2 = new KlineIndicatorSettings();
		feedInfo1.configureCustom(1, "BTC", "USDT", "Binance.com");
		feedInfo2.configureCustom(2, "ETH", "USDT", "Binance.com");

		List<KlineIndicatorSettings> feedsList = new ArrayList<>();
		feedsList.add(feedInfo1);
		feedsList.add(feedInfo2);

		String jsonString = jsonHelper.toJson(feedsList);
		// Clearing after toJson has no effect on the fallback, because the JSON string already
		// holds both feeds.
		feedsList.clear();


		// A stored list replaces the defaults completely; the two built-in feeds are not merged
		// in, so a stored empty list gives no crypto feeds at all.
		SettingsStore.cryptoFeeds = jsonHelper.fromJson(prefs.getString("List_Object_Feeds_Crypto", jsonString), new TypeToken<List<KlineIndicatorSettings>>(){}.getType());
		// A null fallback makes Gson return null when the key is absent, so walletFeeds,
		// miningFeeds, stockFeeds and fxFeeds stay null after loading until a list is saved under
		// their keys; readers must check them for null.
		SettingsStore.walletFeeds = jsonHelper.fromJson(prefs.getString("List_Object_Feeds_Wallet", null), new TypeToken<List<FiveSignificantRatesSettings>>(){}.getType());
		SettingsStore.miningFeeds = jsonHelper.fromJson(prefs.getString("List_Object_Feeds_Mining", null), new TypeToken<List<FiveSignificantSettings>>(){}.getType());
		SettingsStore.stockFeeds = jsonHelper.fromJson(prefs.getString("List_Object_Feeds_Stock", null), new TypeToken<List<RatesSettings>>(){}.getType());
		SettingsStore.fxFeeds = jsonHelper.fromJson(prefs.getString("List_Object_Feeds_Fx", null), new TypeToken<List<FourSignificantSettings>>(){}.getType());

		// Builds an object from the provider names in feed_providers_list_entries, each mapped to
		// an empty value because the values id passed is 0.
		jsonString = buildJsonFromArrays(R.array.feed_providers_list_entries, 0);

		// With removeNotInArrays true, personalApiKeys ends up with exactly the providers in the
		// resource array: a key saved for a provider no longer listed is dropped, and a newly
		// listed provider appears with the empty default.
		if(context != null)
			SettingsStore.personalApiKeys = mergeStoredMaps("Map_Personal_API_Keys", jsonString, true);
		else
			SettingsStore.personalApiKeys = jsonHelper.fromJson(prefs.getString("Map_Personal_API_Keys", jsonString), stringMapType1);

		// Eight slots keyed 1 to 8, each holding "0"; noteIds and noteTexts share this same
		// fallback, so a fresh install has eight matching entries in each map.
		jsonString = "{"
				+ "\"1\":\"0\","
				+ "\"2\":\"0\","
				+ "\"3\":\"0\","
				+ "\"4\":\"0\","
				+ "\"5\":\"0\","
				+ "\"6\":\"0\","
				+ "\"7\":\"0\","
				+ "\"8\":\"0\""
				+ "}";
		// Gson turns the string keys "1" to "8" into Integer keys here, matching the
		// HashMap<Integer, String> field type.
		SettingsStore.noteIds = jsonHelper.fromJson(prefs.getString("Map_Note_ID", jsonString), stringMapType2);
		SettingsStore.noteTexts = jsonHelper.fromJson(prefs.getString("Map_Note_Text", jsonString), stringMapType2);

		//----------- Alarm ----------------
		SettingsStore.alarmsList = jsonHelper.fromJson(prefs.getString("Map_Alarms_List", "[]"), stringListType);

		//----------- Notes ----------------
		SettingsStore.notesList = jsonHelper.fromJson(prefs.getString("Map_Notes_List", "[]"), stringListType);

		// Scans every loaded note; a note equal to #dev or #flags (whole text, case-sensitive)
		// turns that mode on. The two flags are only ever set to true here, so deleting the note
		// does not clear them while the process keeps its static fields.
		for(String note : SettingsStore.notesList)
		{
			if(note.equals("#dev"))
				SettingsStore.devMode = true;
			if(note.equals("#flags"))
				SettingsStore.flagsEnabled = true;
		}

		// Placeholder entry used only when Map_Opened_Apps_Cached is absent from the Usage file.
		jsonString = "{"
				+ "\"appname\":\"packagename\""
				+ "}";

		SettingsStore.openedAppsCached = jsonHelper.fromJson(usagePrefs.getString("Map_Opened_Apps_Cached", jsonString), stringMapType1);
		//---------------------------------------------------------------------------------------


		//---------- boolean ------------------
		SettingsStore.initialized = prefs.getBoolean("Initialized", false);
		// Defaults differ key by key (this one true, most false); changing a default changes
		// behaviour only for users who never stored that key, since a stored value always wins.
		SettingsStore.serviceAodEnabled = prefs.getBoolean("Service_AOD_Enabled", true);
		SettingsStore.enableOverlayTrick = prefs.getBoolean("Enable_Overlay_Trick", false);
		SettingsStore.autoEnableOverlayTrick = prefs.getBoolean("Auto_Enable_Overlay_Trick", false);
		SettingsStore.enableAutoWakeUpBugTrick = prefs.getBoolean("Enable_AutoWakeUpBug_Trick", false);
		SettingsStore.proximityAcquirePeriodic = prefs.getBoolean("Proximity_Acquire_Periodic", false);
		SettingsStore.ignoreNotch = prefs.getBoolean("Ignore_Notch", false);
		// Of the window flags, only this one defaults to true; every other Enable_Flag_* key
		// defaults to false.
		SettingsStore.enableFlagTurnScreenOn = prefs.getBoolean("Enable_Flag_Turn_Screen_On", true);
		SettingsStore.enableFlagDismissKeyguard = prefs.getBoolean("Enable_Flag_Dismiss_Keyguard", false);
		SettingsStore.enableFlagShowWhenLocked = prefs.getBoolean("Enable_Flag_Show_when_Locked", false);
		SettingsStore.enableFlagAllowLockWhileScreenOn = prefs.getBoolean("Enable_Flag_Allow_Lock_While_Screen_On", false);
		SettingsStore.enableFlag65794 = prefs.getBoolean("Enable_Flag_65794", false);
		SettingsStore.enableFlagImmersive = prefs.getBoolean("Enable_Flag_Immersive", false);
		SettingsStore.enableFlagLayoutHideNavigation = prefs.getBoolean("Enable_Flag_Layout_Hide_Navigation", false);
		SettingsStore.enableFlagSoftInputAlwaysHidden = prefs.getBoolean("Enable_Flag_Soft_Input_Always_Hidden", false);

		SettingsStore.enableFlagFullScreen = prefs.getBoolean("Enable_Flag_Full_Screen", false);
		SettingsStore.enableFlagLayoutNoLimits = prefs.getBoolean("Enable_Flag_Layout_No_Limits", false);
		SettingsStore.enableFlagHardwareAccelerated = prefs.getBoolean("Enable_Flag_Hardware_Accelerated", false);
		SettingsStore.enableFlagLayoutInScreen = prefs.getBoolean("Enable_Flag_Layout_In_Screen", false);
		SettingsStore.enableFlagDimBehind = prefs.getBoolean("Enable_Flag_Dim_Behind", false);
		SettingsStore.enableFlagNotFocusable = prefs.getBoolean("Enable_Flag_Not_Focusable", false);

		//------------------------------------------------------------------------------------------
		SettingsStore.showClockSeconds = prefs.getBoolean("Show_Clock_Seconds", false);

		SettingsStore.transparentBg = prefs.getBoolean("Transparent_BG", false);

		SettingsStore.dontWakeIncomingCall = prefs.getBoolean("Dont_Wake_IncomingCall", false);

		SettingsStore.showFilterTestDot = prefs.getBoolean("Show_Filter_Test_Dot", false);
		SettingsStore.tempDisablePurchases = prefs.getBoolean("Temp_Disable_Purchases", false);
		SettingsStore.tempDisableSubscriptions = prefs.getBoolean("Temp_Disable_Subscriptions", false);
		SettingsStore.showDnaEvenPurchased = prefs.getBoolean("Show_DNA_Even_Purchased", false);
		// Widget activation and most assistant options default to true, while the purchase-related
		// test switches above default to false.
		SettingsStore.widgetActivation = prefs.getBoolean("Widget_Activation", true);
		SettingsStore.assistantShowUntilResult = prefs.getBoolean("Assistant_Show_Until_Result", true);
		SettingsStore.assistantMuteBeep = prefs.getBoolean("Assistant_Mute_Beep", false);
		SettingsStore.assistantAutoReset = prefs.getBoolean("Assistant_Auto_Reset", true);
		SettingsStore.assistantWebViewEnabled = prefs.getBoolean("Assistant_WebView_Enabled", true);
		SettingsStore.assistantShowHints = prefs.getBoolean("Assistant_Show_Hints", true);
		SettingsStore.assistantWebViewMatchColor = prefs.getBoolean("Assistant_WebView_Match_Color", false);
		SettingsStore.assistantWebViewAutoHide = prefs.getBoolean("Assistant_WebView_Auto_Hide", true);
		SettingsStore.assistantWebViewPrefJavaScript = prefs.getBoolean("Assistant_WebView_Pref_JavaScript", false);

		//----------- String ------------------
		SettingsStore.assistantAutoStart = prefs.getString("Assistant_Auto_Start", "DONT-START");
		SettingsStore.assistantRecognizerSecondLang = prefs.getString("Assistant_Recognizer_2nd_Lang", "NOT_SET");
		SettingsStore.assistantDefaultSearchEngine = prefs.getString("Assistant_Default_Search_Engine", "GOOGLE");
		SettingsStore.assistantSearchMode = prefs.getString("Assistant_Search_Mode", "FREE_FORM");
		SettingsStore.assistantEngineExtraQueries = prefs.getString("Assistant_Engine_Extra_Queries", "");
		// Parsed from a JSON array; the "[]" fallback gives an empty list rather than null.
		SettingsStore.assistantRecognizerLocals = jsonHelper.fromJson(prefs.getString("Assistant_Recognizer_Locals", "[]"), stringListType);

		//------------------------------------------------------------------------------------------
		SettingsStore.brightnessAuto = prefs.getBoolean("Brightness_Auto", false);

		SettingsStore.nightMode = prefs.getBoolean("Night_Mode", false);

		SettingsStore.dozeMode = prefs.getBoolean("Doze_Mode", false);
		SettingsStore.greenifyMode = prefs.getBoolean("Greenify_Mode", false);
		SettingsStore.batterySaver = prefs.getBoolean("Battery_Saver", false);
		// Both pocket-mode keys default to true, unlike the other power options in this block.
		SettingsStore.pocketMode = prefs.getBoolean("Pocket_Mode", true);
		SettingsStore.pocketModeNoCrypto = prefs.getBoolean("Pocket_Mode_No_Crypto", true);

		SettingsStore.fastChargePrompt = prefs.getBoolean("Fast_Charge_Prompt", false);
		SettingsStore.coolDownEnabled = prefs.getBoolean("Cool_Down_Enabled", true);

		SettingsStore.hideNavigationBar = prefs.getBoolean("HideNavigationBar", false);
		SettingsStore.disableHwButtons = prefs.getBoolean("DisableHWButtons", false);
		SettingsStore.disablePeek = prefs.getBoolean("DisablePeek", false);

		//------------------------------------------------------------------------------------------
		SettingsStore.aodMovement = prefs.getBoolean("AOD_Movement", true);

		SettingsStore.animationsEnabled = prefs.getBoolean("Animations_Enabled", true);

		SettingsStore.amPmEnabled = prefs.getBoolean("AM_PM_Enabled", false);
		SettingsStore.worldTimeAmPmEnabled = prefs.getBoolean("World_Time_AM_PM_Enabled", true);
		SettingsStore.alarmVibrate = prefs.getBoolean("Alarm_Vibrate", true);
		SettingsStore.miningStatsEnabled = prefs.getBoolean("Mining_Stats_Enabled", false);

		SettingsStore.batteryIconEnabled = prefs.getBoolean("Battery_Icon_Enabled", true);
		SettingsStore.batterySavingStatEnabled = prefs.getBoolean("Battery_Saving_Stat_Enabled", true);
		SettingsStore.batteryDynamicColor = prefs.getBoolean("Battery_Dynamic_Color", true);
		SettingsStore.batteryPositionLow = prefs.getBoolean("Battery_Position_Low", true);
		SettingsStore.weatherIconEnabled = prefs.getBoolean("Weather_Icon_Enabled", true);
		SettingsStore.weatherAutoLocationEnabled = prefs.getBoolean("Weather_Auto_Location_Enabled", false);
		SettingsStore.weatherExtraEnabled = prefs.getBoolean("Weather_Extra_Enabled", false);

		SettingsStore.batteryExtraEnabled = prefs.getBoolean("Battery_Extra_Enabled", false);
		SettingsStore.batteryExtraAmpere = prefs.getBoolean("Battery_Extra_Ampere", true);
		SettingsStore.batteryExtraVoltage = prefs.getBoolean("Battery_Extra_Voltage", false);
		SettingsStore.batteryExtraTemperature = prefs.getBoolean("Battery_Extra_Temperature", true);

		SettingsStore.accelSensorIndicatorEnabled = prefs.getBoolean("AccelSensor_Indicator_Enabled", false);

		SettingsStore.feedsTitleEnabled = prefs.getBoolean("Feeds_Title_Enabled", true);
		SettingsStore.feedsProviderEnabled = prefs.getBoolean("Feeds_Provider_Enabled", true);
		// the older Crypto_* key is the fallback for the Feeds_* key
		SettingsStore.feedsDynamicColor = prefs.getBoolean("Feeds_Dynamic_Color", prefs.getBoolean("Crypto_Dynamic_Color", true));
		SettingsStore.feedsShowApiKeyIcon = prefs.getBoolean("Feeds_Show_APIKey_Icon", true);
		SettingsStore.cryptoInteractive = prefs.getBoolean("Crypto_Interactive", true);

		//-----------------------------------------------------------------------------------------------
		SettingsStore.antiburnPage1 = prefs.getBoolean("Antiburn_Page1", true);
		SettingsStore.antiburnPage2 = prefs.getBoolean("Antiburn_Page2", false);
		SettingsStore.liveEditorPage1 = prefs.getBoolean("LiveEditor_Page1", false);
		SettingsStore.liveEditorPage2 = prefs.getBoolean("LiveEditor_Page2", true);

		SettingsStore.mediaVibration = prefs.getBoolean("Media_Vibration", true);
		SettingsStore.showMediaArtist = prefs.getBoolean("Show_Media_Artist", true);
		SettingsStore.showMediaAlbum = prefs.getBoolean("Show_Media_Album", false);

		SettingsStore.backgroundEnabled = prefs.getBoolean("Background_Enabled", true);
		SettingsStore.clockEnabled = prefs.getBoolean("Clock_Enabled", true);
		SettingsStore.dateEnabled = prefs.getBoolean("Date_Enabled", true);

		SettingsStore.eventsEnabled = prefs.getBoolean("Events_Enabled", false);
		SettingsStore.alarmEnabled = prefs.getBoolean("Alarm_Enabled", false);
		SettingsStore.noteEnabled = prefs.getBoolean("Note_Enabled", false);
		SettingsStore.batteryEnabled = prefs.getBoolean("Battery_Enabled", true);
		SettingsStore.feedsEnabled = prefs.getBoolean("Feeds_Enabled", true);
		SettingsStore.cryptoEnabled = prefs.getBoolean("Crypto_Enabled", true);
		SettingsStore.walletEnabled = prefs.getBoolean("Wallet_Enabled", false);
		SettingsStore.miningEnabled = prefs.getBoolean("Mining_Enabled", false);
		SettingsStore.fxEnabled = prefs.getBoolean("Fx_Enabled", false);
		SettingsStore.stockEnabled = prefs.getBoolean("Stock_Enabled", false);
		SettingsStore.rssEnabled = prefs.getBoolean("RSS_Enabled", false);
		SettingsStore.chartEnabled = prefs.getBoolean("Chart_Enabled", false);
		SettingsStore.pedometerEnabled = prefs.getBoolean("Pedometer_Enabled", false);
		// Among the widget switches, battery, feeds, crypto, assistant, media and the unlock zone
		// default to true; the rest start off.
		SettingsStore.assistantEnabled = prefs.getBoolean("Assistant_Enabled", true);
		SettingsStore.callerIdEnabled = prefs.getBoolean("CallerID_Enabled", false);

		SettingsStore.weatherEnabled = prefs.getBoolean("Weather_Enabled", false);
		SettingsStore.forecastEnabled = prefs.getBoolean("Forecast_Enabled", false);
		SettingsStore.worldTimeEnabled = prefs.getBoolean("WorldTime_Enabled", false);
		SettingsStore.notificationsEnabled = prefs.getBoolean("Notifications_Enabled", false);
		SettingsStore.mediaEnabled = prefs.getBoolean("Media_Enabled", true);
		SettingsStore.dashboardEnabled = prefs.getBoolean("Dashboard_Enabled", false);
		SettingsStore.unlockZoneEnabled = prefs.getBoolean("UnlockZone_Enabled", true);

		SettingsStore.dashboardAutoHide = prefs.getBoolean("Dashboard_AutoHide", true);
		SettingsStore.dashboardButtonSilent = prefs.getBoolean("Dashboard_Button_Silent", true);
		SettingsStore.dashboardButtonFlash = prefs.getBoolean("Dashboard_Button_Flash", false);
		SettingsStore.dashboardButtonDisable = prefs.getBoolean("Dashboard_Button_Disable", true);
		//------------------------------------------------------------------------------------------

		SettingsStore.backgroundAlways = prefs.getBoolean("Background_Always", false);
		// The "always" switches are separate keys from the enable switches above; loading one
		// never changes the other.
		SettingsStore.clockAlways = prefs.getBoolean("Clock_Always", true);
		SettingsStore.dateAlways = prefs.getBoolean("Date_Always", true);
		SettingsStore.alarmAlways = prefs.getBoolean("Alarm_Always", true);

		SettingsStore.noteAlways = prefs.getBoolean("Note_Always", false);
		SettingsStore.batteryAlways = prefs.getBoolean("Battery_Always", false);
		SettingsStore.feedsAlways = prefs.getBoolean("Feeds_Always", false);
		SettingsStore.chartAlways = prefs.getBoolean("Chart_Always", false);
		SettingsStore.pedometerAlways = prefs.getBoolean("Pedometer_Always", true);
		SettingsStore.assistantAlways = prefs.getBoolean("Assistant_Always", true);

		SettingsStore.weatherAlways = prefs.getBoolean("Weather_Always", false);
		SettingsStore.worldTimeAlways = prefs.getBoolean("WorldTime_Always", false);
		SettingsStore.notificationsAlways = prefs.getBoolean("Notifications_Always", false);
		SettingsStore.mediaAlways = prefs.getBoolean("Media_Always", false);
		SettingsStore.unlockZoneAlways = prefs.getBoolean("UnlockZone_Always", false);

		SettingsStore.show1stPageAlways = prefs.getBoolean("Show_1st_Page_Always", true);
		SettingsStore.trigger1stPageNotificationReceived = prefs.getBoolean("Trigger_1st_Page_Notification_Received", true);

		SettingsStore.detectLift = prefs.getBoolean("Detect_Lift", false);
		SettingsStore.detectHoldDrop = prefs.getBoolean("Detect_Hold_Drop", false);
		SettingsStore.triggerOutPocket = prefs.getBoolean("Trigger_Out_Pocket", false);
		SettingsStore.triggerNotificationReceived = prefs.getBoolean("Trigger_Notification_Received", false);
		SettingsStore.triggerTouchHold = prefs.getBoolean("Trigger_Touch_Hold", false);
		// Only the click trigger defaults to true; the other triggers and No_Trigger default to
		// false.
		SettingsStore.triggerClicked = prefs.getBoolean("Trigger_Clicked", true);
		SettingsStore.noTrigger = prefs.getBoolean("No_Trigger", false);
		//------------------------------------------------------------------------------------------
		SettingsStore.cryptoAutoRefresh = prefs.getBoolean("Crypto_Auto_Refresh", true);
		SettingsStore.walletAutoRefresh = prefs.getBoolean("Wallet_Auto_Refresh", true);
		SettingsStore.miningAutoRefresh = prefs.getBoolean("Mining_Auto_Refresh", true);
		SettingsStore.fxAutoRefresh = prefs.getBoolean("Fx_Auto_Refresh", true);
		SettingsStore.stockAutoRefresh = prefs.getBoolean("Stock_Auto_Refresh", true);
		SettingsStore.clockSecondHand = prefs.getBoolean("Clock_Second_Hand", true);

		SettingsStore.calendarEvents = prefs.getBoolean("Calendar_Events", false);
		SettingsStore.eventsShowHours = prefs.getBoolean("Events_Show_Hours", true);
		SettingsStore.noteContinuousEdit = prefs.getBoolean("Note_Continuous_Edit", true);

		//------------------------------------------------------------------------------------------------------------------
		SettingsStore.unlockByDoubleClick = prefs.getBoolean("Unlock_By_Double_Click", true);
		SettingsStore.unlockByVolumeButtons = prefs.getBoolean("Unlock_By_Volume_Buttons", false);
		SettingsStore.unlockByBackButton = prefs.getBoolean("Unlock_By_Back_Button", false);
		SettingsStore.unlockByScrollUp = prefs.getBoolean("Unlock_By_Scroll_Up", false);
		SettingsStore.unlockByScrollDown = prefs.getBoolean("Unlock_By_Scroll_Down", false);
		SettingsStore.unlockByScrollLeft = prefs.getBoolean("Unlock_By_Scroll_Left", false);
		SettingsStore.unlockByScrollRight = prefs.getBoolean("Unlock_By_Scroll_Right", false);
		// Double click and fingerprint are the only unlock methods on by default.
		SettingsStore.unlockByFingerprint = prefs.getBoolean("Unlock_By_Fingerprint", true);
		SettingsStore.unlockVibration = prefs.getBoolean("Unlock_Vibration", true);

		SettingsStore.unlockShortcut1Enabled = prefs.getBoolean("Unlock_Shortcut1_Enabled", false);
		SettingsStore.unlockShortcut2Enabled = prefs.getBoolean("Unlock_Shortcut2_Enabled", false);
		SettingsStore.unlockShortcut3Enabled = prefs.getBoolean("Unlock_Shortcut3_Enabled", false);
		SettingsStore.unlockShortcut4Enabled = prefs.getBoolean("Unlock_Shortcut4_Enabled", false);
		//------------------------------------------------------------------------------------------------------------------
		SettingsStore.batteryBigPlug = prefs.getBoolean("Battery_Big_Plug", true);

		SettingsStore.notificationsRemoveOriginal = prefs.getBoolean("Notifications_Remove_Original", false);
		SettingsStore.notificationShowWatched = prefs.getBoolean("Notification_Show_Watched", true);
		SettingsStore.notificationShowPictures = prefs.getBoolean("Notification_Show_Pictures", true);
		SettingsStore.notificationHideCounters = prefs.getBoolean("Notification_Hide_Counters", true);
		SettingsStore.notificationShowSticky = prefs.getBoolean("Notification_Show_Sticky", false);
		SettingsStore.notificationsAutoExpand = prefs.getBoolean("Notifications_Auto_Expand", false);
		SettingsStore.notificationsAutoHide = prefs.getBoolean("Notifications_Auto_Hide", true);
		SettingsStore.notificationsClickOpen = prefs.getBoolean("Notifications_Click_Open", true);
		SettingsStore.notificationsAutoSize = prefs.getBoolean("Notifications_Auto_Size", true);
		SettingsStore.notificationsDimBackground = prefs.getBoolean("Notifications_Dim_Background", false);
		SettingsStore.notificationsAlerts = prefs.getBoolean("Notifications_Alerts", false);
		SettingsStore.notificationsShowDetails = prefs.getBoolean("Notifications_Show_Details", false);
		SettingsStore.sendTestNotifications = prefs.getBoolean("Send_Test_Notifications", false);
		//------------------------------------------------------------------------------------------
		SettingsStore.effect3dEnabled = prefs.getBoolean("Effect_3D_Enabled", true);

		SettingsStore.gravityEffectInvert = prefs.getBoolean("Gravity_Effect_Invert", false);

		SettingsStore.backgroundIs2Layered = prefs.getBoolean("Background_Is_2_Layered", true);

		SettingsStore.unplugBatteryTtsEnabled = prefs.getBoolean("Unplug_Battery_TTS_Enabled", false);
		SettingsStore.unplugBatteryBigEnabled = prefs.getBoolean("Unplug_Battery_BIG_Enabled", true);
		SettingsStore.plugBatteryTtsEnabled = prefs.getBoolean("Plug_Battery_TTS_Enabled", false);
		SettingsStore.plugBatteryBigEnabled = prefs.getBoolean("Plug_Battery_BIG_Enabled", true);

		//----------------- Int -----------------------
		SettingsStore.uiRefreshDelayBase = prefs.getInt("UI_RefreshDelay_Base", 3);
		SettingsStore.uiRefreshDelayMultiplier = prefs.getInt("UI_RefreshDelay_Multiplier", 2);

		// Delays are plain ints with no unit conversion or range check here, so a stored negative
		// or zero value passes through unchanged.
		SettingsStore.screenShotDelay = prefs.getInt("ScreenShotDelay", 2000);
		SettingsStore.oreoFixBackDelay = prefs.getInt("OreoFix_Back_Delay", 0);
		SettingsStore.aodDelay = prefs.getInt("AOD_Delay", 0);
		SettingsStore.oreoFixAodDelay = prefs.getInt("OreoFix_AOD_Delay", 0);
		SettingsStore.screenOnReceiverDelay = prefs.getInt("ScreenON_Receiver_Delay", 2000);
		SettingsStore.fingerprintRegisterDelay = prefs.getInt("Fingerprint_Register_Delay", 2000);
		//------------------------------------------------------------------------
		SettingsStore.brightness = prefs.getInt("Brightness", 70);
		SettingsStore.brightness2 = prefs.getInt("Brightness_2", 170);
		SettingsStore.brightnessCalibrateAuto = prefs.getInt("Brightness_Calibrate_Auto", 0);
		//------------------------------------------------------------------------
		SettingsStore.unlockStyle = prefs.getInt("Unlock_Style", 1);
		//------------------------------------------------------------------------
		SettingsStore.notificationsPosition = prefs.getInt("Notifications_Position", 1);
		SettingsStore.notificationReadTime = prefs.getInt("Notification_Read_Time", 15);
		//------------------------------------------------------------------------
		SettingsStore.eventsMaxRows = prefs.getInt("Events_Max_Rows", 2);
		SettingsStore.eventsMaxDays = prefs.getInt("Events_Max_Days", 7);
		//--------------------
		SettingsStore.sizeOffset = prefs.getInt("Size_Offset", 0);
		//------------------------------------------------------------------------
		SettingsStore.animationsDuration = prefs.getInt("Animations_Duration", 420);
		//------------------------------------------------------------------------
		SettingsStore.chartLimit = prefs.getInt("Chart_Limit", 300);
		SettingsStore.chartSelected = prefs.getInt("Chart_Selected", 1);
		//------------------------------------------------------------------------
		SettingsStore.turnOffBatteryPercent = prefs.getInt("Turn_Off_Battery_Percent", 0);
		// Battery thresholds default to 15 and 10; the turn-off threshold defaults to 0.
		SettingsStore.powerSavingBatteryPercent = prefs.getInt("Power_Saving_Battery_Percent", 15);
		SettingsStore.dontRunBatteryPercent = prefs.getInt("Dont_Run_Battery_Percent", 10);
		//------------------------------------------------------------------------
		SettingsStore.feedsFlipperState = prefs.getInt("FeedsFlipperState", 1);
		SettingsStore.weatherOrForecast = prefs.getInt("Weather_Or_Forecast", 1);
		//------------------------------------------------------------------------
		SettingsStore.reportedSteps = prefs.getInt("Reported_Steps", 0);
		SettingsStore.networkFetchRetries = prefs.getInt("Network_Fetch_Retries", 3);
		SettingsStore.networkFetchMinDelay = prefs.getInt("Network_Fetch_Min_Delay", 10000);
		SettingsStore.detectLiftSensitivity = prefs.getInt("Detect_Lift_Sensitivity", 0);
		//-------------------------------------------------------------------------------------
		SettingsStore.batteryStyle = prefs.getInt("Battery_Style", 1);
		// Falls back to the older Crypto_Style key, then to 1: a user who has only Crypto_Style=3
		// stored gets feedsStyle 3. The same two-step fallback is used for feedsSize, feedsColor,
		// feedsFont and feedsAnim below.
		SettingsStore.feedsStyle = prefs.getInt("Feeds_Style", prefs.getInt("Crypto_Style", 1));
		SettingsStore.chartStyle = prefs.getInt("Chart_Style", 1);
		SettingsStore.pedometerStyle = prefs.getInt("Pedometer_Style", 1);

		SettingsStore.assistantStyle = prefs.getInt("Assistant_Style", 1);
		SettingsStore.weatherStyle = prefs.getInt("Weather_Style", 1);

		SettingsStore.worldTimeStyle = prefs.getInt("WorldTime_Style", 1);
		SettingsStore.notificationsStyle = prefs.getInt("Notifications_Style", 1);
		SettingsStore.mediaStyle = prefs.getInt("Media_Style", 1);
		SettingsStore.unlockZoneStyle = prefs.getInt("UnlockZone_Style", 1);
		SettingsStore.dashboardStyle = prefs.getInt("Dashboard_Style", 1);
		//-------------------------------------------------------------------------------------
		SettingsStore.shadowsColor = prefs.getInt("Shadows_Color", darkColor);
		SettingsStore.shadowsDistance = prefs.getInt("Shadows_Distance", 3);
		SettingsStore.shadowsRadius = prefs.getInt("Shadows_Radius", 4);
		//-------------------------------------------------------------------------------------
		SettingsStore.timeDelayedRun = prefs.getInt("Time_Delayed_Run", 2);
		SettingsStore.timeHideAfterTrigger = prefs.getInt("Time_Hide_After_Trigger", 5);
		//------------------------------------------------------------------------------------
		SettingsStore.cryptoRefreshDelay = prefs.getInt("Crypto_Refresh_Delay", 120);
		SettingsStore.walletRefreshDelay = prefs.getInt("Wallet_Refresh_Delay", 5);
		SettingsStore.miningRefreshDelay = prefs.getInt("Mining_Refresh_Delay", 5);
		SettingsStore.fxRefreshDelay = prefs.getInt("Fx_Refresh_Delay", 20);
		SettingsStore.stockRefreshDelay = prefs.getInt("Stock_Refresh_Delay", 20);
		SettingsStore.chartRefreshDelay = prefs.getInt("Chart_Refresh_Delay", 60);
		SettingsStore.weatherRefreshDelay = prefs.getInt("Weather_Refresh_Delay", 60);
		SettingsStore.forecastRefreshDelay = prefs.getInt("Forecast_Refresh_Delay", 90);
		//------------------------------------------------------------------------------------
		SettingsStore.clockSize = prefs.getInt("Clock_Size", 45);
		SettingsStore.dateSize = prefs.getInt("Date_Size", 20);
		SettingsStore.alarmSize = prefs.getInt("Alarm_Size", 18);
		SettingsStore.noteSize = prefs.getInt("Note_Size", 17);
		SettingsStore.batterySize = prefs.getInt("Battery_Size", 20);
		// With neither Feeds_Size nor Crypto_Size stored the size is 37.
		SettingsStore.feedsSize = prefs.getInt("Feeds_Size", prefs.getInt("Crypto_Size", 37));
		SettingsStore.chartSize = prefs.getInt("Chart_Size", 10);
		SettingsStore.pedometerSize = prefs.getInt("Pedometer_Size", 22);
		SettingsStore.assistantSize = prefs.getInt("Assistant_Size", 22);

		SettingsStore.weatherSize = prefs.getInt("Weather_Size", 18);
		SettingsStore.worldTimeSize = prefs.getInt("WorldTime_Size", 35);

		SettingsStore.notificationsSize = prefs.getInt("Notifications_Size", 13);
		SettingsStore.notificationsSizeIcon = prefs.getInt("Notifications_Size_Icon", 55);

		SettingsStore.mediaSize = prefs.getInt("Media_Size", 32);
		SettingsStore.unlockZoneSize = prefs.getInt("UnlockZone_Size", 50);
		//------------------------------------------------------------------------------------
		SettingsStore.clockColor = prefs.getInt("Clock_Color", lightColor);
		SettingsStore.clockHandColor = prefs.getInt("ClockHand_Color", lightColor);
		SettingsStore.dateColor = prefs.getInt("Date_Color", lightColor);
		// Alarm and note colours fall back to WorldTime_Color before the light default: with only
		// WorldTime_Color stored, alarmColor, noteColor and worldTimeColor all get the same value.
		SettingsStore.alarmColor = prefs.getInt("Alarm_Color", prefs.getInt("WorldTime_Color", lightColor));
		SettingsStore.noteColor = prefs.getInt("Note_Color", prefs.getInt("WorldTime_Color", lightColor));
		SettingsStore.batteryColor = prefs.getInt("Battery_Color", lightColor);
		SettingsStore.feedsColor = prefs.getInt("Feeds_Color", prefs.getInt("Crypto_Color", lightColor));
		SettingsStore.chartColor = prefs.getInt("Chart_Color", lightColor);
		SettingsStore.pedometerColor = prefs.getInt("Pedometer_Color", lightColor);
		SettingsStore.assistantColor = prefs.getInt("Assistant_Color", lightColor);
		SettingsStore.weatherColor = prefs.getInt("Weather_Color", lightColor);
		SettingsStore.worldTimeColor = prefs.getInt("WorldTime_Color", lightColor);
		SettingsStore.notificationsColor = prefs.getInt("Notifications_Color", lightColor);
		SettingsStore.mediaColor = prefs.getInt("Media_Color", lightColor);
		SettingsStore.unlockZoneColor = prefs.getInt("UnlockZone_Color", lightColor);
		SettingsStore.dashboardColor = prefs.getInt("Dashboard_Color", lightColor);
		// The background tint defaults to Color.WHITE rather than to lightColor.
		SettingsStore.backgroundTintColor = prefs.getInt("Background_Tint_Color", Color.WHITE);
		SettingsStore.mediaBgOpacity = prefs.getInt("Media_BG_Opacity", 150);
		//------------------------------------------------------------------------------------
		SettingsStore.backgroundBlurAmount = prefs.getInt("Background_Blur_Amount", 0);
		// Its fallback comes from backgroundDarkAmountDefault (10 by initializer), so changing
		// that field before a load changes the default used here.
		SettingsStore.backgroundDarkAmount = prefs.getInt("Background_Dark_Amount", backgroundDarkAmountDefault);
		//------------------------------------------------------------------------------------
		SettingsStore.gravityEffectSensitivity = prefs.getInt("Gravity_Effect_Sensitivity", 5);
		SettingsStore.gravityEffectMovement = prefs.getInt("Gravity_Effect_Movement", 1);
		//------------------------------------------------------------------------------------
		SettingsStore.clockStyleName = prefs.getString("Clock_Style_Name", "digital_standard");
		// The save and load theme names share the default user_theme.
		SettingsStore.hiddenThemeToSave = prefs.getString("Hidden_Theme_To_Save", "user_theme");
		SettingsStore.hiddenThemeToLoad = prefs.getString("Hidden_Theme_To_Load", "user_theme");
		SettingsStore.layoutOrientation = prefs.getString("LayoutOrientation", "P");
		SettingsStore.powerSavingMode = prefs.getString("Power_Saving_Mode", "NORMAL");
		SettingsStore.nightPowerSavingMode = prefs.getString("Night_Power_Saving_Mode", "ULTRA_SAVING");
		// Kept as one comma-separated string; this class neither splits nor checks the two times.
		SettingsStore.nightPowerSavingTime = prefs.getString("Night_Power_Saving_Time", "01:00,06:00");
		SettingsStore.lowBatteryPowerSavingMode = prefs.getString("Low_Battery_Power_Saving_Mode", "ULTRA_SAVING");
		// Read from the Temporary file, unlike the other strings in this block.
		SettingsStore.feedsFlipperItem = tempPrefs.getString("FeedsFlipperItem", "CRYPTO");
		SettingsStore.unlockButtonAction = prefs.getString("Unlock_Button_Action", "UNLOCK");
		SettingsStore.unlockShortcut1Src = prefs.getString("Unlock_Shortcut1_Src", "");
		SettingsStore.unlockShortcut2Src = prefs.getString("Unlock_Shortcut2_Src", "");
		SettingsStore.unlockShortcut3Src = prefs.getString("Unlock_Shortcut3_Src", "");
		SettingsStore.unlockShortcut4Src = prefs.getString("Unlock_Shortcut4_Src", "");
		SettingsStore.shortcutsColorMode = prefs.getString("Shortcuts_Color_Mode", "MULTIPLY");

		SettingsStore.mediaRows = prefs.getString("Media_Rows", "TWO_ROWS");
		SettingsStore.dateStyle = prefs.getString("Date_Style", "E, M d");
		SettingsStore.calendarType = prefs.getString("Calendar_Type", "GREGORIAN");
		SettingsStore.eventsStyleValue = prefs.getString("Events_Style", "MMM dd");
		SettingsStore.eventsColorStyle = prefs.getString("Events_Color_Style", "from_date");

		//------------------------------------------------------------------------------------
		SettingsStore.notificationsPriorityFilter = prefs.getString("Notifications_Priority_Filter", "-1");
		SettingsStore.notificationsPriorityAutoOpen = prefs.getString("Notifications_Priority_Auto_Open", "1");
		SettingsStore.notificationsContentPrivacy = prefs.getString("Notifications_Content_Privacy", "HIDE-SECRET");
		//------------------------------------------------------------------------------------
		SettingsStore.weatherLocation = prefs.getString("Weather_Location", "Paris,FR");
		SettingsStore.weatherLocationDefault = prefs.getString("Weather_Location", SettingsStore.weatherLocation);

		// A single comma-joined pair kept as text; it is not split into numbers here.
		SettingsStore.locationCoordination = prefs.getString("Location_Coordination", "48.86,2.35");
		SettingsStore.weatherUnit = prefs.getString("Weather_Unit", "metric");
		SettingsStore.weatherLang = prefs.getString("Weather_Lang", "En");
		SettingsStore.forecastType = prefs.getString("Forecast_Type", "Hourly");
		SettingsStore.backgroundDefault = prefs.getString("Background_Default", "CryptoWake");
		SettingsStore.worldTimeTimeZone1 = prefs.getString("WorldTime_TimeZone_1", "US/Central");
		SettingsStore.worldTimeTimeZone2 = prefs.getString("WorldTime_TimeZone_2", "Asia/Tehran");
		//------------------------------------------------------------------------------------
		SettingsStore.clockFont = prefs.getString("Clock_Font", "fonts/FjallaOne.ttf");
		SettingsStore.dateFont = prefs.getString("Date_Font", "fonts/FjallaOne.ttf");

		// Alarm and note fonts fall back to WorldTime_Font, then to the common default, like their
		// colours above.
		SettingsStore.alarmFont = prefs.getString("Alarm_Font", prefs.getString("WorldTime_Font", "fonts/FjallaOne.ttf"));
		SettingsStore.noteFont = prefs.getString("Note_Font", prefs.getString("WorldTime_Font", "fonts/FjallaOne.ttf"));
		SettingsStore.batteryFont = prefs.getString("Battery_Font", "fonts/FjallaOne.ttf");

		SettingsStore.feedsFont = prefs.getString("Feeds_Font", prefs.getString("Crypto_Font", "fonts/FjallaOne.ttf"));

		SettingsStore.chartFont = prefs.getString("Chart_Font", "fonts/FjallaOne.ttf");
		SettingsStore.pedometerFont = prefs.getString("Pedometer_Font", "fonts/FjallaOne.ttf");
		SettingsStore.assistantFont = prefs.getString("Assistant_Font", "fonts/JD-LCD-Rounded.ttf");
		SettingsStore.weatherFont = prefs.getString("Weather_Font", "fonts/FjallaOne.ttf");
		SettingsStore.worldTimeFont = prefs.getString("WorldTime_Font", "fonts/FjallaOne.ttf");
		SettingsStore.notificationsFont = prefs.getString("Notifications_Font", "fonts/FjallaOne.ttf");
		SettingsStore.mediaFont = prefs.getString("Media_Font", "fonts/FjallaOne.ttf");

		//------------------------------------------------------------------------------------
		SettingsStore.clockAnim = prefs.getString("Clock_Anim", "None");
		SettingsStore.dateAnim = prefs.getString("Date_Anim", "None");

		SettingsStore.alarmAnim = prefs.getString("Alarm_Anim", "None");
		SettingsStore.noteAnim = prefs.getString("Note_Anim", "None");
		SettingsStore.batteryAnim = prefs.getString("Battery_Anim", "None");

		SettingsStore.feedsAnim = prefs.getString("Feeds_Anim", prefs.getString("Crypto_Anim", "None"));

		SettingsStore.chartAnim = prefs.getString("Chart_Anim", "None");
		SettingsStore.pedometerAnim = prefs.getString("Pedometer_Anim", "None");
		SettingsStore.assistantAnim = prefs.getString("Assistant_Anim", "None");

		SettingsStore.weatherAnim = prefs.getString("Weather_Anim", "None");
		SettingsStore.worldTimeAnim = prefs.getString("WorldTime_Anim", "None");
		SettingsStore.notificationsAnim = prefs.getString("Notifications_Anim", "FadeLeftFadeRight");
		SettingsStore.mediaAnim = prefs.getString("Media_Anim", "None");
		SettingsStore.unlockZoneAnim = prefs.getString("UnlockZone_Anim", "None");

		SettingsStore.backgroundAnim = prefs.getString("Background_Anim", "LandingTakeOff");


		//-------------------------------------------------------------------------------------------
		SettingsStore.weatherLastUpdate = tempPrefs.getLong("Weather_last_update", 0);
		SettingsStore.forecastLastUpdate = tempPrefs.getLong("Forecast_last_update", 0);
		//-------------------------------------------------------------------------------------------

		SettingsStore.prefsLoaded = true;
		//------------------------------------------------------------------------------------
	}

	//Builds a JSON object string from string arrays to load defaults
	private static String buildJsonFromArrays(int keysArrayId, int valuesArrayId){
		// Builds a JSON object string by concatenation from a string-array resource of keys; with
		// valuesArrayId 0 every value is empty. Example: keys [A, B] with id 0 give
		// {"A":"","B":""}. A non-zero values array must have at least as many entries as the keys
		// array, or the index lookup throws ArrayIndexOutOfBoundsException.
		String[] keys = SettingsStore.appContext.getResources().getStringArray(keysArrayId);
		String jsonString = "{";
		for(int i = 0; i < keys.length; i++){
			// The 0 check keeps getStringArray from being called with an id of 0; for a real id
			// the values array is looked up again at each index.
			String value = valuesArrayId != 0 ? SettingsStore.appContext.getResources().getStringArray(valuesArrayId)[i] : "";
			jsonString += "\"" + keys[i] + "\":\"" + value + "\"";
			// A comma follows every entry except the last, which is followed by the closing brace;
			// for three keys the separators are ",", "," and "}".
			jsonString += i < keys.length - 1 ? "," : "}";
		}
		return jsonString;
	}

	/**
	 * Returns the key of an ongoing notification from notificationsByKey, or null when the map is
	 * null or no entry is ongoing. With several ongoing entries the one returned depends on the
	 * map's iteration order, which for a ConcurrentHashMap is not the insertion order.
	 */
	public static String findActiveKey(){

		if(SettingsStore.notificationsByKey == null)
			return null;

		// A ConcurrentHashMap iterator is weakly consistent, so other threads may add or remove
		// entries during this loop without a ConcurrentModificationException; such changes may or
		// may not be seen.
		Iterator<Map.Entry<String, NotificationData>> iterator = SettingsStore.notificationsByKey.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, NotificationData> entry = iterator.next();
			// Entries without a value are skipped instead of ending the search, so the remaining
			// entries are still checked.
			if(entry == null || entry.getValue() == null)
				continue;

			// An ongoing entry is returned only with a non-null key, so a non-null result is
			// always a usable map key.
			if(entry.getValue().isOngoing() && entry.getKey() != null)
				return entry.getKey();
		}
		//No entry is ongoing
		return null;
	}

	/**
	 * Serializes obj with Gson and stores it as a string under key in the default file.
	 * prefsEditor must be bound, so the constructor or loadPrefs has to run first or the call
	 * throws NullPointerException. Only the file changes; the matching static field is not
	 * updated, so callers set it themselves. Saving under a key loadPrefs reads, such as
	 * List_Object_Feeds_Fx, makes the value come back on the next load.
	 */
	public static void saveObject(String key, Object obj){
		Gson jsonHelper = new Gson();
		// A new Gson with default settings, so fields of obj that are null are left out of the
		// JSON.
		SettingsStore.prefsEditor.putString(key, jsonHelper.toJson(obj));
		// apply() writes to disk asynchronously and returns at once, while the in-memory
		// preferences see the new value immediately, so a loadPrefs right after this reads it.
		SettingsStore.prefsEditor.apply();
	}


	/**
	 * Fields from here to uiScale are filled by loadPrefs, each from the key of matching meaning
	 * with the default given there; until then booleans are false, ints 0 and strings null unless
	 * an initializer says otherwise.
	 */
	public static boolean initialized;
	public static boolean serviceAodEnabled;
	public static boolean enableOverlayTrick;
	public static boolean enableAutoWakeUpBugTrick;
	public static boolean proximityAcquirePeriodic;
	public static boolean ignoreNotch;

	public static boolean enableFlagTurnScreenOn;
	public static boolean enableFlagDismissKeyguard;
	public static boolean enableFlagShowWhenLocked;
	public static boolean enableFlagAllowLockWhileScreenOn;
	/**
	 * The explicit false equals both the JVM default and the loadPrefs default.
	 */
	public static boolean enableFlag65794 = false;
	public static boolean enableFlagImmersive;
	public static boolean enableFlagLayoutHideNavigation;
	public static boolean enableFlagSoftInputAlwaysHidden;

	public static boolean enableFlagFullScreen;
	public static boolean enableFlagLayoutNoLimits;
	public static boolean enableFlagHardwareAccelerated;
	public static boolean enableFlagLayoutInScreen;
	public static boolean enableFlagDimBehind;
	public static boolean enableFlagNotFocusable;

	//----------vars---------------
	public static boolean showClockSeconds;
	public static boolean transparentBg;
	public static boolean dontWakeIncomingCall;
	public static boolean showFilterTestDot;
	public static boolean tempDisablePurchases;
	public static boolean tempDisableSubscriptions;
	public static boolean showDnaEvenPurchased;
	public static boolean widgetActivation;
	public static boolean assistantShowUntilResult;
	public static boolean assistantMuteBeep;
	public static boolean assistantAutoReset;
	public static boolean assistantWebViewEnabled;
	public static boolean assistantShowHints;
	public static boolean assistantWebViewMatchColor;
	public static boolean assistantWebViewAutoHide;
	public static boolean assistantWebViewPrefJavaScript;

	public static String assistantAutoStart;
	public static String assistantRecognizerSecondLang;
	public static String assistantDefaultSearchEngine;
	public static String assistantSearchMode;
	public static String assistantEngineExtraQueries;

	public static boolean brightnessAuto;
	public static boolean nightMode;
	public static boolean dozeMode;
	public static boolean greenifyMode;
	public static boolean batterySaver;
	public static boolean pocketMode;
	public static boolean pocketModeNoCrypto;
	public static boolean fastChargePrompt;
	public static boolean coolDownEnabled;
	public static boolean hideNavigationBar;
	public static boolean disableHwButtons;
	public static boolean disablePeek;

	//----------vars---------------
	public static boolean aodMovement;
	public static boolean animationsEnabled;
	public static boolean amPmEnabled;
	public static boolean worldTimeAmPmEnabled;
	public static boolean alarmVibrate;
	public static boolean miningStatsEnabled;

	public static boolean batteryIconEnabled;
	public static boolean batterySavingStatEnabled;
	public static boolean batteryDynamicColor;
	public static boolean batteryPositionLow;
	public static boolean weatherIconEnabled;
	public static boolean weatherAutoLocationEnabled;
	public static boolean weatherExtraEnabled;

	public static boolean batteryExtraEnabled;
	public static boolean batteryExtraAmpere;
	public static boolean batteryExtraVoltage;
	public static boolean batteryExtraTemperature;

	public static boolean accelSensorIndicatorEnabled;

	public static boolean feedsTitleEnabled;
	public static boolean feedsProviderEnabled;
	public static boolean feedsDynamicColor;
	public static boolean feedsShowApiKeyIcon;
	public static boolean cryptoInteractive;

	//-----------vars----------------
	public static boolean antiburnPage1;
	public static boolean antiburnPage2;
	public static boolean liveEditorPage1;
	public static boolean liveEditorPage2;

	public static boolean mediaVibration;
	public static boolean showMediaArtist;
	public static boolean showMediaAlbum;

	public static boolean backgroundEnabled;
	public static boolean clockEnabled;
	public static boolean dateEnabled;
	public static boolean eventsEnabled;
	public static boolean alarmEnabled;
	public static boolean noteEnabled;
	public static boolean batteryEnabled;
	public static boolean feedsEnabled;
	public static boolean cryptoEnabled;
	public static boolean walletEnabled;
	public static boolean miningEnabled;
	public static boolean fxEnabled;
	public static boolean stockEnabled;
	public static boolean rssEnabled;
	public static boolean chartEnabled;
	public static boolean pedometerEnabled;
	public static boolean assistantEnabled;
	public static boolean callerIdEnabled;
	public static boolean weatherEnabled;
	public static boolean forecastEnabled;
	public static boolean worldTimeEnabled;
	public static boolean notificationsEnabled;
	public static boolean mediaEnabled;
	public static boolean dashboardEnabled;
	public static boolean unlockZoneEnabled;

	public static boolean dashboardAutoHide;
	public static boolean dashboardButtonSilent;
	public static boolean dashboardButtonFlash;
	public static boolean dashboardButtonDisable;

	public static boolean backgroundAlways;
	public static boolean clockAlways;
	public static boolean dateAlways;
	public static boolean alarmAlways;
	public static boolean noteAlways;
	public static boolean batteryAlways;
	public static boolean feedsAlways;
	public static boolean chartAlways;
	public static boolean pedometerAlways;
	public static boolean assistantAlways;

	public static boolean weatherAlways;
	public static boolean worldTimeAlways;
	public static boolean notificationsAlways;
	public static boolean mediaAlways;
	public static boolean unlockZoneAlways;

	public static boolean show1stPageAlways;
	public static boolean trigger1stPageNotificationReceived;

	public static boolean detectLift;
	public static boolean detectHoldDrop;
	public static boolean triggerOutPocket;
	public static boolean triggerNotificationReceived;
	public static boolean triggerTouchHold;
	public static boolean triggerClicked;
	public static boolean noTrigger;

	public static boolean cryptoAutoRefresh;
	public static boolean walletAutoRefresh;
	public static boolean miningAutoRefresh;
	public static boolean fxAutoRefresh;
	public static boolean stockAutoRefresh;
	public static boolean clockSecondHand;
	public static boolean calendarEvents;
	public static boolean eventsShowHours;
	public static boolean noteContinuousEdit;
	public static boolean unlockByDoubleClick;
	public static boolean unlockByVolumeButtons;
	public static boolean unlockByBackButton;
	public static boolean unlockByScrollUp;
	public static boolean unlockByScrollDown;
	public static boolean unlockByScrollLeft;
	public static boolean unlockByScrollRight;
	public static boolean unlockByFingerprint;
	public static boolean unlockVibration;

	public static boolean unlockShortcut1Enabled;
	public static boolean unlockShortcut2Enabled;
	public static boolean unlockShortcut3Enabled;
	public static boolean unlockShortcut4Enabled;

	public static boolean batteryBigPlug;
	public static boolean notificationsRemoveOriginal;
	public static boolean notificationShowWatched;
	public static boolean notificationShowPictures;
	public static boolean notificationHideCounters;
	public static boolean notificationShowSticky;
	public static boolean notificationsAutoExpand;
	public static boolean notificationsAutoHide;
	public static boolean notificationsClickOpen;
	public static boolean notificationsAutoSize;
	public static boolean notificationsDimBackground;
	public static boolean notificationsAlerts;
	public static boolean notificationsShowDetails;
	public static boolean sendTestNotifications;

	public static boolean effect3dEnabled;
	public static boolean gravityEffectInvert;
	public static boolean backgroundIs2Layered;

	//----------------------------------------------
	public static boolean unplugBatteryTtsEnabled;
	public static boolean unplugBatteryBigEnabled;
	public static boolean plugBatteryTtsEnabled;
	public static boolean plugBatteryBigEnabled;

	//--------------- Intervals ---------------------
	public static int uiRefreshDelayBase = 3;
	public static int uiRefreshDelayMultiplier = 2;
	public static int screenShotDelay;
	public static int oreoFixBackDelay;
	public static int aodDelay;
	public static int oreoFixAodDelay;
	public static int screenOnReceiverDelay;
	public static int fingerprintRegisterDelay;

	//--------------- Brightness ---------------------
	public static int brightness;
	public static int brightness2;
	public static int brightnessCalibrateAuto;

	//----------vars---------------
	public static int unlockStyle;
	public static int notificationsPosition;
	public static int eventsMaxRows;
	public static int eventsMaxDays;
	public static int sizeOffset;
	public static int animationsDuration;

	public static int turnOffBatteryPercent;
	public static int powerSavingBatteryPercent;
	public static int dontRunBatteryPercent;
	public static int notificationReadTime;
	public static int chartLimit;
	public static int chartSelected;
	/**
	 * Starts at 1, the same as its loadPrefs default, so reads before loading already see 1;
	 * weatherOrForecast below works the same way.
	 */
	public static int feedsFlipperState = 1;
	public static int weatherOrForecast = 1;
	public static int reportedSteps;
	public static int networkFetchRetries;
	public static int networkFetchMinDelay;
	public static int detectLiftSensitivity;
	public static int batteryStyle;
	public static int feedsStyle;
	public static int chartStyle;
	public static int pedometerStyle;
	public static int assistantStyle;
	public static int weatherStyle;
	public static int worldTimeStyle;
	public static int notificationsStyle;
	public static int mediaStyle;
	public static int unlockZoneStyle;

	public static int dashboardStyle;
	public static int shadowsColor;
	public static int shadowsDistance;
	public static int shadowsRadius;
	public static int timeDelayedRun;
	public static int timeHideAfterTrigger;

	public static int cryptoRefreshDelay;
	public static int walletRefreshDelay;
	public static int miningRefreshDelay;
	public static int fxRefreshDelay;
	public static int stockRefreshDelay;
	public static int chartRefreshDelay;

	public static int weatherRefreshDelay;
	public static int forecastRefreshDelay;

	public static int clockSize;
	public static int dateSize;
	public static int alarmSize;
	public static int noteSize;
	public static int batterySize;
	public static int feedsSize;
	public static int chartSize;
	public static int pedometerSize;
	public static int assistantSize;
	public static int weatherSize;
	public static int worldTimeSize;
	public static int notificationsSize;
	public static int notificationsSizeIcon;
	public static int mediaSize;
	public static int unlockZoneSize;

	public static int clockColor;
	public static int clockHandColor;
	public static int dateColor;
	public static int alarmColor;
	public static int noteColor;
	public static int batteryColor;
	public static int feedsColor;
	public static int chartColor;
	public static int pedometerColor;
	public static int assistantColor;
	public static int weatherColor;
	public static int worldTimeColor;
	public static int notificationsColor;
	public static int mediaColor;
	public static int unlockZoneColor;
	public static int dashboardColor;
	public static int backgroundTintColor;
	public static int mediaBgOpacity;

	public static int backgroundBlurAmount;
	public static int backgroundDarkAmount;

	public static int gravityEffectSensitivity;
	public static int gravityEffectMovement;

	/**
	 * loadPrefs never assigns uiScale, so it keeps 1 until some caller sets it.
	 */
	public static float uiScale = 1;

	public static String clockStyleName;
	public static String hiddenThemeToSave;
	public static String hiddenThemeToLoad;
	public static String layoutOrientation;
	public static String powerSavingMode;
	public static String nightPowerSavingMode;
	public static String nightPowerSavingTime;
	public static String lowBatteryPowerSavingMode;
	public static String feedsFlipperItem;
	public static String unlockButtonAction;

	public static String unlockShortcut1Src;
	public static String unlockShortcut2Src;
	public static String unlockShortcut3Src;
	public static String unlockShortcut4Src;

	public static String shortcutsColorMode;

	public static String mediaRows;
	public static String dateStyle;
	public static String calendarType;

	public static String eventsStyleValue;
	public static String eventsColorStyle;

	//------------------------------------------------------------------------------------
	public static String notificationsPriorityFilter;
	public static String notificationsPriorityAutoOpen;
	public static String notificationsContentPrivacy;

	public static String weatherLocation;
	public static String weatherLocationDefault;
	public static String locationCoordination;
	public static String weatherUnit;
	public static String weatherLang;
	public static String forecastType;
	public static String backgroundDefault;
	public static String worldTimeTimeZone1;
	public static String worldTimeTimeZone2;

	public static String clockFont;
	public static String dateFont;
	public static String alarmFont;
	public static String noteFont;
	public static String batteryFont;
	public static String feedsFont;
	public static String chartFont;
	public static String pedometerFont;
	public static String assistantFont;
	public static String weatherFont;
	public static String worldTimeFont;
	public static String notificationsFont;
	public static String mediaFont;

	//------------------------------------------------------------------------------------
	public static String clockAnim;
	public static String dateAnim;
	public static String alarmAnim;
	public static String noteAnim;
	public static String batteryAnim;
	public static String feedsAnim;
	public static String chartAnim;
	public static String pedometerAnim;
	public static String assistantAnim;
	public static String weatherAnim;
	public static String worldTimeAnim;
	public static String notificationsAnim;
	public static String mediaAnim;
	public static String unlockZoneAnim;
	public static String backgroundAnim;

	//-------------------------------------------------------------------------------------------
	public static long weatherLastUpdate;
	public static long forecastLastUpdate;
	//-------------------------------------------------------------------------------------------

	public static boolean prefsLoaded;

	//--------------- Notes commands ---------------
	public static boolean devMode;
	/**
	 * Set by loadPrefs only when a note reads #flags, and never cleared there; devMode above
	 * follows the #dev note the same way.
	 */
	public static boolean flagsEnabled;

	//----------------- Other variables -------------------
	public static boolean stateFlag1;
	/**
	 * loadPrefs does not read or write the runtime flags from here on; each starts from its
	 * initializer (false where none is given) in every new process.
	 */
	public static boolean stateFlag2;
	public static boolean stateFlag3 = true;
	public static boolean stateFlag4;
	public static boolean stateFlag5;
	public static boolean stateFlag6;
	public static boolean stateFlag7;
	public static boolean stateFlag8;
	public static boolean stateFlag9;
	public static boolean stateFlag10;
	public static boolean stateFlag11;
	public static boolean stateFlag12;
	public static boolean stateFlag13;
	public static boolean stateFlag14;
	public static boolean stateFlag15;
	public static boolean stateFlag16;
	public static boolean stateFlag17;
	public static boolean stateFlag18;
	public static boolean stateFlag19;
	public static boolean stateFlag20;
	public static boolean stateFlag21 = true;
	public static boolean stateFlag22;
	public static boolean stateFlag23;
	public static boolean stateFlag24 = true;
	public static boolean stateFlag25;
	public static boolean stateFlag26;
	public static boolean stateFlag27;
	public static boolean stateFlag28 = true;
	public static boolean stateFlag29 = true;
	public static boolean stateFlag30 = true;
	public static boolean stateFlag31;
	public static boolean stateFlag32;

	/**
	 * These values start from their initializers on every process start and are never loaded from
	 * preferences.
	 */
	public static int stateValue1 = 4;
	public static int stateValue2 = 150;
	public static int stateValue3 = 95;
	public static int stateValue4 = 140;
	public static int stateValue5 = 115;
	public static int stateValue6 = 115;
	public static int stateValue7 = 115;
	public static int stateValue8 = 90;
	public static int stateValue9 = 90;
	public static int stateValue10 = 30;
	public static int stateValue11 = 30;
	public static int stateValue12 = 1;
	public static int stateValue13 = 5;
	public static int infoDialogAccelLevel = 1;
	public static int infoDialogGyroLevel = 5;
	public static int compassFlipThreshold = 100;
	public static int compassFlipValue = 70;
	public static int sensitiveValue = 30;
	public static int shadowColorAlpha = 40;
	public static int shadowColorDirZero = 3;
	public static int stateValue14 = 1000000;
	public static int stateValue15 = 3;
	public static int stateValue16;
	public static int blueLayerTranslateX = 3;
	public static int stateValue17;
	public static int unlockZoneInitialY = 9;
	public static int oreoFixNotificationDestroy = 5000;
	public static int oreoFixCleanerTimePeriod = 86400000;
	public static int oreoFixCleanerRepeatDelay = 3000;
	public static int stateValue18 = 500;
	public static int feedsScrollerDelay = 400;
	public static int stateValue19 = 6;
	public static int stateValue20;
	public static int stateValue21 = 10000;
	public static int stateValue22 = 60000;
	public static int stateValue23 = 60000;
	public static int stateValue24 = 10000;
	public static int stateValue25 = 10000;
	public static int stateValue26 = 3;
	public static int stateValue27 = 50000;
	public static int stateValue28 = 30;
	public static int stateValue29 = 15;
	public static int stateValue30 = 30;
	public static int powerSavingBranchTemp = 1;
	public static int backgroundDarkAmountDefault = 10;

	/**
	 * final fixes only the array reference; any code can still replace elements, and the change is
	 * then seen by every reader in the process.
	 */
	public static final int[] ultraSavingValues = new int[]{50,20,50};
	public static final int[] ultraSavingAnimation = new int[]{60,10,10};
	public static final int[] unlockZoneTimes = new int[]{30,30,30};
	public static final int[] callDetectorInitialSize = new int[]{720,1280};
	public static final int[] callerIdInitialSize = new int[]{240,430};
	public static final int[] assistantInitialState = new int[]{1,0};
	//---------------------string array-----------------------
	public static String stateText1 = "Unknown";
	public static String stateText2 = "Unknown";
	public static String stateText3 = "Unknown";

	public static boolean stateFlag33;
	public static boolean stateFlag34;
	public static boolean stateFlag35;
	public static boolean stateFlag36;
	public static boolean stateFlag37;
	public static boolean stateFlag38;
	public static boolean stateFlag39;
	public static boolean stateFlag40;
	public static boolean stateFlag41;
	public static boolean stateFlag42;
	public static boolean stateFlag43;

	//----------------- hashMap -------------------
	public static Map<String, NotificationData> notificationsByKey = new ConcurrentHashMap<>();
	/**
	 * As initialized, both maps are ConcurrentHashMap, which rejects null keys and null values
	 * with NullPointerException.
	 */
	public static Map<String, NotificationData> notificationsCache = new ConcurrentHashMap<>();

	//----------------- item -------------------
	public static ConfigStrings configStrings = new ConfigStrings();
	/**
	 * Six slots, all null until a SettingsStore is constructed; each construction replaces them
	 * with new objects.
	 */
	public static QuoteInfo[] quoteInfos = new QuoteInfo[6];

	/**
	 * Starts null, unlike the initialized texts above.
	 */
	public static String stateText4;
	public static boolean stateFlag44;
	public static boolean isExchangeDown=false;
	public static boolean isSocketNull=false;
	public static boolean stateFlag45;
	public static boolean stateFlag46;
	public static boolean stateFlag47;
	public static boolean stateFlag48=false;
	public static boolean stateFlag49;
	public static boolean stateFlag50;
	public static boolean stateFlag51;
	public static boolean stateFlag52;
	public static boolean stateFlag53;
	public static boolean stateFlag54;
	public static boolean stateFlag55;
	public static boolean chartLimitLoop=false;
	public static boolean updateFeedsResult=true;
	public static boolean stateFlag56=false;
	public static boolean stateFlag57;
	public static boolean stateFlag58;
	public static boolean stateFlag59;
	public static boolean stateFlag60=true;
	public static boolean stateFlag61=true;
	public static boolean stateFlag62=true;
	public static boolean taIndex=true;
	public static boolean stateFlag63=true;
	public static boolean stateFlag64=true;
	public static boolean stateFlag65=true;
	public static boolean feedsFlipperTypeWallet=true;
	public static boolean isCrypto=true;
	public static boolean stateFlag66=true;
	public static boolean stateFlag67=true;
	public static boolean stateFlag68=true;
	public static boolean stateFlag69=true;
	public static boolean stateFlag70=true;
	public static boolean stateFlag71=true;
	public static boolean stateFlag72=true;
	public static boolean stateFlag73=true;
	public static boolean stateFlag74=true;
	public static boolean stateFlag75=true;
	public static boolean stateFlag76=true;
	public static boolean stateFlag77=true;
	public static boolean stateFlag78=true;
	public static boolean stateFlag79=true;
	public static boolean stateFlag80=false;
	public static boolean stateFlag81=false;
	public static boolean stateFlag82=false;
	public static boolean stateFlag83;
	public static boolean stateFlag84;
	public static boolean stateFlag85;
	public static boolean stateFlag86;
	public static boolean stateFlag87;
	public static boolean stateFlag88;
	public static boolean stateFlag89;
	public static boolean stateFlag90;
	public static boolean stateFlag91;
	public static boolean stateFlag92;
	public static boolean stateFlag93;
	public static boolean stateFlag94;
	public static boolean stateFlag95;
	public static boolean stateFlag96;
	public static boolean stateFlag97;
	public static boolean stateFlag98;
	public static boolean stateFlag99;
	public static boolean stateFlag100;
	public static boolean stateFlag101;
	public static boolean stateFlag102;
	public static boolean stateFlag103;
	public static boolean stateFlag104;
	public static boolean stateFlag105;
	public static boolean stateFlag106;
	public static boolean stateFlag107;
	public static boolean stateFlag108;
	public static boolean stateFlag109;
	public static boolean stateFlag110;
	public static boolean stateFlag111;
	public static boolean feedsCustomImageDownloadLoop=true;
	public static boolean feedsCustomImageDownloadState=true;
	public static boolean stateFlag112=true;
	public static boolean stateFlag113=true;
	public static boolean stateFlag114=true;
	public static boolean stateFlag115=true;
	public static boolean stateFlag116=true;
	public static boolean stateFlag117=true;
	public static boolean stateFlag118=true;
	public static boolean stateFlag119=true;
	public static boolean stateFlag120=true;
	public static boolean stateFlag121=true;
	public static boolean stateFlag122=true;
	public static boolean stateFlag123=true;
	public static boolean stateFlag124;
	public static boolean stateFlag125;
	public static boolean stateFlag126;
	public static boolean stateFlag127;
	public static boolean stateFlag128;
	public static boolean stateFlag129;
	public static boolean stateFlag130;
	public static boolean stateFlag131;
	public static boolean stateFlag132;
	public static boolean stateFlag133;
	public static boolean stateFlag134;
	public static boolean stateFlag135;
	public static int stateValue31;
	public static int stateValue32;
	public static int stateValue33;
	public static int stateValue34;
	public static int stateValue35;
	public static int stateValue36;
	public static int stateValue37;
	public static int stateValue38;
	public static int stateValue39=1;
	public static int stateValue40=0;
	public static int stateValue41=0;
	public static int autoLoadFeedsWithHttpLoop=0;
	public static int stateValue42=0;
	public static double stateDouble;
	public static long stateLong;
	public static String stateText5="IDLE";
	public static String stateText6="Not Available";
	public static String stateText7="Not Available";
	public static String stateText8="NOT_REGISTERED";
	public static String stateText9="";
	public static String stateText10="t_new";
	/**
	 * A boxed Float, so unlike the primitives above it can hold null, and unboxing a null value
	 * throws.
	 */
	public static Float stateFloat = 30F;

	//----------------- application context -------------------
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	/**
	 * Bound by the constructor and loadPrefs and null before either runs; mergeStoredMaps,
	 * buildJsonFromArrays and saveObject all rely on these handles or on appContext.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences usagePrefs;
	private static SharedPreferences tempPrefs;
	private static SharedPreferences.Editor prefsEditor;
	/**
	 * The lint annotation silences the warning for an editor taken with edit() without apply() or
	 * commit() in the same place.
	 */
	@SuppressLint("CommitPrefEdits")
	private SharedPreferences.Editor usageEditor;
	@SuppressLint("CommitPrefEdits")
	private SharedPreferences.Editor tempEditor;

	//----------------- hashMap -------------------
	public static HashMap<Integer,String> worldTimeTypes = new HashMap();
	public static HashMap<Integer,String> worldTimeValues = new HashMap();
	public static HashMap<Integer,Boolean> worldTimeValuesDst = new HashMap();
	public static HashMap<String,Boolean> feedsSiteUpdated = new HashMap();
	public static HashMap<String,Long> feedsSiteLastUpdate = new HashMap();
	public static HashMap<Integer,String> noteIds= new HashMap();
	public static HashMap<Integer,String> noteTexts= new HashMap();
	public static HashMap<Integer,String> stateMap1 = new HashMap();
	public static HashMap<Integer,String> stateMap2 = new HashMap();
	public static HashMap<String,String> openedAppsCached = new HashMap();
	public static HashMap<String,String> personalApiKeys = new HashMap();
	public static HashMap<String,String> stateMap3 = new HashMap();

	//----------------- lists -------------------
	public static List<KlineIndicatorSettings> cryptoFeeds;
	public static List<FiveSignificantSettings> miningFeeds;
	public static List<FiveSignificantRatesSettings> walletFeeds;
	public static List<RatesSettings> stockFeeds;
	public static List<FourSignificantSettings> fxFeeds;

	//---------------------------------arrays----------------------------------
	public static ArrayList<String> alarmsList = new ArrayList();
	public static ArrayList<String> notesList = new ArrayList();
	public static ArrayList<String> assistantRecognizerLocals = new ArrayList();

	//----------------- names the callers read that the holder lacked (one name each) -------------------
	public static boolean debugLogging;
	// the instance MainActivity creates at start; null until then
	public static SettingsStore settingsInstance;
	// the font files packed in assets/fonts, comma-separated
	public static String fontNames;
	/**
	 * Runtime values with no preference key; zero until assigned.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int batteryLevel;
	// AOD state, shared by the receivers and Service_AOD
	public static boolean runningInBackground;
	public static boolean stoppedByCommand;
	public static boolean startBlocked;
	public static boolean noLockSecurity;
	/**
	 * 0 until a screen-on time is stored.
	 */
	public static long lastScreenOnTime;
	// Purchase state: set from PurchaseManager only; locked until a purchase says otherwise
	public static boolean cryptoPackLocked = true;
	/**
	 * The pack locks start true while isPremium starts false; loadPrefs sets none of them.
	 */
	public static boolean fxPackLocked = true;
	public static boolean stockPackLocked = true;
	public static boolean themesPackLocked = true;
	public static boolean lockSavedThemes = true;
	public static boolean isFreeVersion = true;
	public static boolean isPremium;
	// these two are read the other way round (true = locked) by Add_Wallet / Add_WorldTime
	public static boolean cryptoPackUnlocked = true;
	public static boolean fullPackUnlocked = true;
	public static boolean includePremiumWeather;
	public static boolean includePremiumForecast;
	public static boolean includePremiumCrypto;
	public static boolean includePremiumStock;
	public static boolean includePremiumFx;

	//----------------- aod (Service_AOD, receivers, services) -------------------
	public static boolean screenOn;
	public static boolean skipNextScreenOff;
	public static boolean wakeUpJob;
	public static boolean startDisabled;
	public static boolean unlockRequested;
	public static boolean unlockConfirmed;
	/**
	 * Unlike its neighbours, this flag is loaded by loadPrefs from Auto_Enable_Overlay_Trick with
	 * the default false.
	 */
	public static boolean autoEnableOverlayTrick;
	public static boolean powerConnected;
	/**
	 * Starts true; loadPrefs loads layoutOrientation separately and does not touch this flag.
	 */
	public static boolean isPortrait = true;
	public static boolean overlayLayoutEnabled;
	public static int stepBaseline;
	public static int stepsSinceBaseline;
	public static double aspectRatio;
	// brightness saved before the AOD changes it, and the light sensor's last reading (lux)
	public static int savedBrightness;
	public static boolean savedModeAuto;
	public static float lightSensorValue;


	//----------------- feeds on the AOD (app/burnin, feed rows) -------------------
	// connect timeout of the feed tasks' requests, ms
	public static int connectTimeout = 10000;
	// current weather, filled by WeatherFetcher
	public static app.feeds.Weather weather = new app.feeds.Weather();
	/**
	 * Error codes and counts start at 0 and are not kept across restarts.
	 */
	public static int weatherErrorCode;
	public static int weatherErrorCount;
	public static int forecastErrorCount;
	// feed rows: show a row only once it has a value; show "Loading.." instead of the values
	public static boolean showViewOnResult;
	public static boolean hideValues;


	//----------------- personal AOD widgets (clocks, notes, alarms, events) -------------------
	// style_clocks_name lists the digital styles before the analog ones the drawable arrays hold
	public static int styleOffset = 3;
	// steps Service_Initial's step detector counted; the pedometer shows and resets it
	public static int stepCount;
	// a stored note may be put in REMOVE mode from the AOD
	public static boolean removeAllowed = true;
	// widget input gates: notes, alarms, and while the settings screen is open
	public static boolean notesInputBlocked;
	public static boolean notesInteractionLocked;
	public static boolean alarmsLocked;
	public static boolean settingsOpen;
	// fling distance (px) and velocity (px/s) a widget gesture needs to count as a swipe
	public static int swipeThreshold = 100;
	public static int swipeVelocityThreshold = 100;
	// web window: seconds the lights stay on and the window stays up after activity; its state
	public static int lightsOnPeriod = 30;
	/**
	 * Both periods start at 30 and are not loaded from preferences.
	 */
	public static int extendHiderPeriod = 30;
	public static boolean autoHideWatermark = true;
	public static boolean webWindowOpen;
	// per-widget editor: restricted overlay switch
	public static boolean restrictionsEnabled = true;


	//----------------- assistant, notifications, calls -------------------
	// assistant: check the mute state of the notification/system streams when the recognizer starts
	public static boolean checkMuteOnStart;
	public static boolean streamMuted;
	public static boolean hideWhenIdle;
	public static boolean keepVisible;
	public static boolean standbyNotify;
	// notification rows on the AOD: icon pulse and the card colours by type (ALERT / NOTIF / ERROR)
	public static boolean notifIconAnimation;
	public static boolean animationsSuppressed;
	/**
	 * Mutable three-element arrays shared by every reader, so writing one element changes that
	 * colour for all cards of the type.
	 */
	public static int[] alertRgb = new int[]{255, 160, 0};
	public static int[] notifRgb = new int[]{40, 40, 40};
	public static int[] errorRgb = new int[]{200, 0, 0};


	//----------------- feed editors and API keys -------------------
	// a site's symbol list (Map_Feeds_Result_*) counts as fresh this long after its download (ms)
	public static long siteUpdateValidity = 24 * 60 * 60 * 1000L;
	// refresh-interval floors (minutes) of the FX and stock editors: with a personal key / without
	public static int fxMinDelayWithKey = 10;
	/**
	 * The numbers match loadPrefs defaults: fxMinDelay and refreshDelayCommon equal the Fx and
	 * Stock refresh defaults of 20, and refreshDelayMinimum equals the Wallet and Mining defaults
	 * of 5; no code here ties them together, so changing one does not change the other.
	 */
	public static int fxMinDelay = 20;
	public static int refreshDelayMinimum = 5;
	public static int refreshDelayCommon = 20;
	// set by the feed editors when a list or its refresh interval changed
	public static boolean settingsChanged;
	public static boolean cryptoSettingsChanged;
	public static boolean cryptoFeedsChanged;
	public static boolean fxSettingsChanged;
	public static boolean stockFeedsChanged;
	public static boolean miningFeedsChanged;


	//----------------- permissions and settings menu -------------------
	// FontScanner also lists the fonts under /sdcard/CryptoWake/assets/fonts when true
	public static boolean extendedFontsEnabled;


	//----------------- themes, styles, backgrounds, pickers -------------------
	// the theme applied last (SettingsStore2.applyThemeFiltered)
	public static String currentTheme;
	// set by PermissionUtils.updatePermissionFlags before a theme turns widgets on
	public static boolean calendarPermissionGranted;
	public static boolean notificationsPermissionGranted;
	public static boolean sensorsPermissionGranted;
	// one-shot: MainActivity sets it when the theme screenshot is ready; SavedThemesFragment then asks for a name
	public static boolean showSaveDialog;
	// divisor for prescaled theme previews in the style grid; 0 leaves them to Glide
	public static int imageScale;
	public static boolean hideDnaPrices;


	//----------------- purchases, DNA -------------------
	// purchase state, set by PurchaseManager.updatePurchases from the store's answer (and DNA keys)
	public static boolean purchasedFullPack, purchasedExtraDonate, purchasedThemePack, purchasedThemePackReal, purchasedThemePackDna;
	/**
	 * All purchase, subscription and block flags start false; this class neither loads nor saves
	 * them.
	 */
	public static boolean purchasedWeatherPack, purchasedWeatherPackReal, purchasedCryptoPack, purchasedCryptoPackReal;
	public static boolean purchasedFxPack, purchasedFxPackReal, purchasedStockPack, purchasedStockPackReal;
	public static boolean purchasedMiningPack, purchasedMiningPackReal;
	public static boolean subscribedFeedAll, subscribedWeatherForecast, subscribedFeedStocks, subscribedFeedFx, subscribedFeedCrypto;
	public static boolean blockWidgetWeather, blockWidgetForecast, blockWeatherExtra, blockWidgetCrypto, blockWidgetMining;
	public static boolean blockWidgetCryptoChart, blockWidgetWallet, blockWidgetStocks, blockWidgetFx, blockNotificationsExtra;
	public static boolean blockBatteryExtra, blockAssistantExtra, blockWorldTimeExtra, blockThemesAndStyles, blockBackupRestore;
	public static boolean dnaUnlocksDisabled;
	/**
	 * Source names start null and their ids 0 until assigned.
	 */
	public static String weatherSource, premiumWeatherSource, freeWeatherSource;
	public static int weatherSourceId, premiumWeatherSourceId, freeWeatherSourceId;
	// DNA: the wallet balance DnaManager last read, and the price of each pack in DNA
	public static int cachedBalance;
	/**
	 * Each pack price starts at 300; despite the upper-case names these are mutable statics, so a
	 * price can be changed at runtime.
	 */
	public static int PACK_THEMES = 300, PACK_FX = 300, PACK_CRYPTO = 300, PACK_WEATHER = 300, PACK_STOCKS = 300, PACK_MINERS = 300;
	// purchase screen: rewarded ads and views
	public static boolean useTestAds, useAdRewardAmount, skipPurchaseViews, showInfoButton;
	/**
	 * Starts at 10 and, like the ad flags above, is not loaded from preferences.
	 */
	public static int defaultAdReward = 10;


}
