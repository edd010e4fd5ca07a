/*
 * A compound view that runs an on-screen voice assistant. It binds to the voice recognition
 * service, turns recognizer events into on-screen text, speech and icon animations, and maps
 * recognized phrases to actions. Recognized text goes from onRecognizerEvent to
 * handleRecognizedText, which normalizes it and matches it against keyword tables in parseCommand.
 * runCommand then shows or speaks a result, edits widget preferences, or hands work to the host
 * through CommandListener. Actions that can still be cancelled, such as calling or opening a page,
 * wait in pendingCommand and pendingArgument behind a delayed handler. currentMode, which only
 * applyMode assigns, decides what each icon tap does, and scheduleReset returns the view to
 * standby after 30 seconds without activity.
 */
package ir.sellario.cryptowake2.views;

import app.burnin.TranslationLoader;

import app.font.AppUtils;
import app.font.ColorUtils;
import app.font.FontLoader;
import app.font.NetworkUtils;

import app.settings.SettingsStore;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.services.Service_VoiceRecognition;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements TranslationLoader.TranslationListener so that translateText can register this view as
 * the callback and receive results in onTranslated.
 */
public class Custom_Assistant_View extends LinearLayout implements TranslationLoader.TranslationListener  {
    private static String noteTag = "NOTE";
    /**
     * Both listeners are called without null checks from gestures, modes and commands, so the host
     * must set them through the setters before the user can tap or speak.
     */
    ButtonPressedListener buttonPressedListener;
    CommandListener commandListener;
    private SharedPreferences prefs;
    /**
     * A single shared editor: the settings branches of runCommand stage their puts on it and
     * commit them once with apply() after their inner switch.
     */
    private SharedPreferences.Editor prefsEditor;
    private ImageView primaryIcon;
    private TextView mainText;
    private TextView subText;
    private ImageView secondaryIcon;
    /**
     * Created in init and stopped and shut down in onDetachedFromWindow; speakIn and speakMainLine
     * set its language before each utterance.
     */
    private TextToSpeech tts;
    // Animations **********************************************************************************
    private AnimatedVectorDrawable waveAnim = null;
    /**
     * These drawables stay null below API 21. On API 23 and later, init gives the wave, analyze,
     * wave-to-question, silent and done drawables an end callback that restarts them, so they
     * loop; the others play once.
     */
    private AnimatedVectorDrawable analyzeAnim = null;
    private AnimatedVectorDrawable waveToQAnim = null;
    private AnimatedVectorDrawable silentAnim = null;
    private AnimatedVectorDrawable noNetAnim = null;
    private AnimatedVectorDrawable okAnim = null;
    private AnimatedVectorDrawable lockedAnim = null;
    private AnimatedVectorDrawable cancelAnim = null;
    private AnimatedVectorDrawable doneAnim = null;
    /**
     * Public flag, set to true each time scheduleReset arms a reset, each time resetAssistant
     * runs, and when the view is detached.
     */
    public boolean resetRequested = false;

    /**
     * The no-argument Handler uses the looper of the thread that builds the view. This one only
     * ever holds the pending resetAssistant callback.
     */
    private final Handler resetHandler = new Handler();
    /**
     * Holds at most one delayed command, because scheduleCommand clears it before posting. The
     * icon taps and onDetachedFromWindow also clear it.
     */
    private final Handler delayedCommandHandler = new Handler();
    /**
     * Starts empty, so before the first mode change a primary tap takes the default branch and
     * restarts listening.
     */
    private String currentMode = "";
    /**
     * Read by the animation end callbacks: when true, a looping drawable stops after its current
     * cycle.
     */
    private boolean animationStopped;
    private View rootView;
    private Context context;
    /**
     * Set together with pendingArgument by scheduleCommand and by handleRecognizedText for unknown
     * phrases; runPendingCommand and the delayed job pass the pair to executeAction.
     */
    private String pendingCommand;
    private String pendingArgument;
    private String logTag;
    private Messenger serviceMessenger;
    /**
     * Recorded by handleRecognizedText so that the secondary icon in MODE_FOUND_WITH_SOUND knows
     * whether the main line holds a translation into the second language.
     */
    private String lastCommand = "";
    /**
     * When applyStyle sets this, setSelectedState always deselects both text lines, whatever value
     * it is given.
     */
    private boolean selectionLocked;
    /**
     * Either "CALLING_PERMISSION" or "RECORDING_PERMISSION"; the secondary icon in NO_PERMISSION
     * mode forwards it to the host.
     */
    private String permissionRequest = "";
    /**
     * Set by a long press on the primary icon and cleared by the next primary tap. It selects the
     * translation direction and how a finished translation is spoken.
     */
    private boolean longPressActive = false;
    /**
     * onHoldState draws one of these 13 entries uniformly, including the last one, which is a
     * prompt and not a hint.
     */
    private static final String[] hints = {
            "HINT: Hold assistant button for a second to activate in second language mode",
            "HINT: Say \"Translate, I'm the best\" to get translation in second language",
            "HINT: Long Press Button, In second language, Say translate + whatever you want to be translated",
            "HINT: Say \"Who is Roman Polanski?\" or \"Where is London?\" to search the web. ",
            "HINT: Say \"What's the time?\" to visual and audio announcement of time. ",
            "HINT: Say \"What's the date?\" to visual and audio announcement of date. ",
            "HINT: Say \"22 multiply 3\" or \"3 to the power of 2\" to calculate! ",
            "HINT: Say \"Open Instagram\" or 'Open Contacts' to run corresponding app.",
            "HINT: Say \"Play Music\" or \"Stop Music\" to replay/pause last played audio",
            "HINT: Say \"Go to Google\" or \"Open Google.com\" to open web page",
            "HINT: Say \"Wikipedia, Bitcoin\" to quickly search in Wikipedia!",
            "HINT: Say \"Search best school\" or \"Find a hotel on my route!\" to search the web.",
            "Tap icon to start"};
    /**
     * Sent as the tag of every ButtonPressedListener call so the host can tell which widget asked
     * to extend or return.
     */
    private final String widgetTag = "WIDGET_ASSISTANT";
    /**
     * The argument of the last THINKING mode; when it is "SEARCH", cancelling from the secondary
     * icon also tells the host to stop loading the page.
     */
    public String modeArgument = "";
    /**
     * Still 0 when init binds, because startVoiceService sets it only afterwards; it affects only
     * later binds.
     */
    private int bindFlags;
    /**
     * A cancel flag shared with the background package search. A secondary tap during THINKING
     * clears it and the next THINKING mode sets it again; the search checks it on every package
     * and before posting its result.
     */
    private boolean active = true;

    private boolean serviceBound = false;

    /**
     * Inflation and service setup run only when SettingsStore.assistantEnabled is true at
     * construction; otherwise every view, drawable and the TTS engine field stays null.
     */
    public Custom_Assistant_View(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            if (SettingsStore.assistantEnabled) {
                init(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches normalized lowercase input against each command's phrase list and returns {command,
     * matched phrase cut at its first "!", "YES"/"NO" for two-step}, with "UNKNOWN" and "" when
     * nothing matches. Every phrase of every command is tested, and each match overwrites the
     * previous one, so the last match in `commands` order wins. If the winner has a reply list,
     * one reply is shown and spoken at once, before runCommand acts.
     */
    @SuppressLint("SetTextI18n")
    private String[] parseCommand(String command) {

        String commandFound = "UNKNOWN";
        String sub_phrase = "";

        // The order here sets priority. For "what is time", SAY_TIME matches first, and the later
        // SEARCH phrase "what is!time!date" is blocked by its "time" exclusion, so SAY_TIME stays.
        // For "local ip 6", LOCAL_IP4 matches and then LOCAL_IP6 overwrites it because it comes
        // later. Only the names in this array are tried.
        String[] commands = new String[]{"HELLO", "HI", "HOW_OLD", "ADD_NOTE", "ADD_ALARM",
                "UNLOCK", "PLAY_MUSIC", "STOP_MUSIC", "SAY_TIME", "SAY_DATE", "SAY_BATTERY",
                "OPEN", "GOTO", "SEARCH", "SAY_NAME", "TRANSLATE", "TEST_SCROLL", "WIKIPEDIA",
                "SHOW", "HIDE", "ENABLE", "DISABLE", "INCREASE_SIZE", "DECREASE_SIZE", "GLOBAL_IP", "LOCAL_IP4", "LOCAL_IP6",
                "VPN_STATE", "MAC_ADDRESS", "CALL", "CALCULATE", "NOTIF_READ"};


        // The leading "(2STEP)" entry only marks a command as two-step for the third result slot.
        // Input reaches here lowercased by normalizeText, so the uppercase marker is never found
        // in it.
        String[] hello = new String[]{"(2STEP)", "hello", "hey you", "hey there"};
        String[] hi = new String[]{"(2STEP)", "hi"};
        String[] o_old = new String[]{"how old","age"};
        String[] add_note = new String[]{"add&not", "new&not", "make&not", "take&not", "write&not"};
        String[] add_alarm = new String[]{"add&alarm", "new&alarm", "make&alarm", "set&alarm"};
        String[] unlock = new String[]{"unlock"};
        String[] play_music = new String[]{"play&music", "play&song","start&music","start&song"};
        String[] stop_music = new String[]{"stop&music", "stop&song", "turn&off&music", "turn&off&song"};
        // "[time]" matches only when the whole input is "time". In "what time is it! in ", the
        // trimmed "in" is an exclusion, so "what time is it in paris" is rejected by this phrase.
        String[] time = new String[]{"[time]","what time is it! in ","what is time! in ","what is time! in ", "say time! in ", "current time! in "};
        String[] date = new String[]{"[date]","what date is it","what is date","what is date","say date","current date"};
        String[] name = new String[]{"your name","who&are&you","your job","call you","who's&this","who's that"};
        String[] battery = new String[]{"battery"};
        // "open!." is rejected when the input contains a dot, so "open example.com" is left to the
        // GOTO phrase "open&." that follows.
        String[] open = new String[]{"open!.","run"};
        // "go!going" takes "go" but not "going". The domain endings catch spoken addresses such as
        // "example.com".
        String[] goto_word = new String[]{"go!going", "browse", ".com", ".org", ".net", ".ir",".us",".uk",".gov",".int",".edu","www",".ca",".au",".nl",".ru",".fr",".tr","open&."};
        // "what is!time!date" sends general "what is" questions to SEARCH but leaves those about
        // time or date to SAY_TIME and SAY_DATE.
        String[] search = new String[]{"search","find","what is!time!date","where is","who is","when is","what are","where are","who are","does"};
        // These phrases come from a string-array resource, so they can differ per locale. Their
        // marker syntax is the same as the literal arrays.
        String[] translate = getResources().getStringArray(R.array.translation_of_translate);
        String[] test_scroll = new String[]{"test & scrolling","text & scrolling","test&scroll","text&scroll"};
        String[] wikipedia = new String[]{"wikipedia","wiki"};
        String[] show = new String[]{"show"};
        String[] hidden = new String[]{"hide","hyde","hidden","heathen"};
        String[] enable = new String[]{"enable"};
        String[] disable = new String[]{"remove","disable"};
        String[] increase = new String[]{"bigger","increase","enlarge","grow","big"};
        String[] decrease = new String[]{"smaller","decrease","tiny","small"};
        // The leading space in " ip" needs a word break before "ip", so "trip" does not match but
        // "my ip" does.
        String[] global_ip = new String[]{" ip","global ip","public ip","provider ip"};
        String[] localip4 = new String[]{"local&ip","private&ip","network&ip","wifi&ip","wireless&ip"};
        String[] localip6 = new String[]{"ip&6","local&ip&6","private&ip&6","network&ip&6","wifi&ip&6","wireless&ip&6"};
        String[] vpn = new String[]{"vpn"};
        String[] mac = new String[]{"mac&address","wifi&mac","wireless&mac"};
        String[] call = new String[]{"call"};
        // Each "#" phrase needs a digit somewhere in the input. " x " keeps its spaces so that
        // letters inside words are not read as multiplication; "22 multiply 3" matches through
        // "#multiply".
        String[] calculate = new String[]{"# x ", "# X ","#*","# / ","# + ","# - ","# ^ ","#multiply","#divided","#power of","#square root of","#calculate"};
        String[] notif_read = new String[]{"read&notif","read&notification"};

        String[] urt = new String[]{"urt","urban terror"};

        // Only commands with an entry in `replies` get an immediate reply. An empty reply string
        // shows and speaks nothing, because showResult skips empty parts.
        String[] say_hello = new String[]{"Hi!","Hey, how's it going?","Hey you!","Whats up!","Hi, What's going on?"};
        String[] say_hi = new String[]{"Hello!","Whats up!","Hello! I'm listening..","What's going on?"};
        String[] ok_note = new String[]{"Ok, let's make a note.."};
        String[] ok_alarm = new String[]{"Ok, let's set an alarm.."};
        String[] say_unlock = new String[]{""};
        String[] say_play_music = new String[]{"It's fun Time..",""};
        String[] say_stop_music = new String[]{"Music Stopped!",""};
        String[] say_name = new String[]{"My name is CryptoWake! I'm your on-screen assistant!","I'm CryptoWake!","This is CryptoWake assistant!"};
        String[] say_battery = new String[]{""};

        String[] say_urt = new String[]{"Negative!","Base is secure","Medic on the way, hang in there.", "I've got your back","Enemy terminated","Hold your position","Stick with me.","Cover me",
                "Requesting backup.","Double time, let's move!","Awaiting orders","Objective in sight.","I'm defending.","Holding here.","Enemy headed your way!","I've got the flag.","They have our flag.","Base is being overrun!","Recover the flag!","Flag exiting left.","Flag exiting right.",
                "Heading to Bombsite A","I have the bomb","The bomb is loose!","Good job, team.","Nice one.","Check your fire!","Whatever.","Oh, you idiot!"};



        HashMap<String, String[]> phrases = new HashMap<>();
        HashMap<String, String[]> replies = new HashMap<>();

        phrases.put("HELLO",hello);
        phrases.put("HI",hi);
        phrases.put("HOW_OLD",o_old);
        phrases.put("ADD_NOTE",add_note);
        phrases.put("ADD_ALARM",add_alarm);
        phrases.put("UNLOCK",unlock);
        phrases.put("PLAY_MUSIC",play_music);
        phrases.put("STOP_MUSIC",stop_music);
        phrases.put("SAY_TIME",time);
        phrases.put("SAY_DATE",date);
        phrases.put("SAY_NAME",name);
        phrases.put("SAY_BATTERY",battery);
        phrases.put("OPEN",open);
        phrases.put("GOTO",goto_word);
        phrases.put("SEARCH",search);
        phrases.put("TRANSLATE",translate);
        phrases.put("TEST_SCROLL",test_scroll);
        phrases.put("WIKIPEDIA",wikipedia);
        phrases.put("SHOW",show);
        phrases.put("HIDE",hidden);
        phrases.put("ENABLE",enable);
        phrases.put("DISABLE",disable);
        phrases.put("INCREASE_SIZE",increase);
        phrases.put("DECREASE_SIZE",decrease);
        phrases.put("GLOBAL_IP",global_ip);
        phrases.put("LOCAL_IP4",localip4);
        phrases.put("LOCAL_IP6",localip6);
        phrases.put("VPN_STATE",vpn);
        phrases.put("MAC_ADDRESS",mac);
        phrases.put("CALL",call);
        phrases.put("CALCULATE",calculate);
        phrases.put("NOTIF_READ",notif_read);
        phrases.put("URT",urt);


        replies.put("HELLO",say_hello);
        replies.put("HI",say_hi);
        replies.put("ADD_NOTE",ok_note);
        replies.put("ADD_ALARM",ok_alarm);
        replies.put("UNLOCK",say_unlock);
        replies.put("PLAY_MUSIC",say_play_music);
        replies.put("STOP_MUSIC",say_stop_music);
        replies.put("SAY_NAME",say_name);
        replies.put("SAY_BATTERY",say_battery);
        replies.put("URT",say_urt);


        // Commands are scanned in array order and no match stops the loop, which gives the
        // last-match-wins rule.
        for(int j = 0; j < commands.length;j++) {
            String current_command = commands[j];
            String[] common_phrases = phrases.get(current_command);
            if(common_phrases != null) {
                for (String phrase : common_phrases) {
                    boolean not_flag = false;
                    boolean but_flag = false;
                    boolean result = false;
                    boolean has_number = true;

                    // "#" prefix: the phrase only counts when the input contains a digit
                    if(phrase.startsWith("#")) {
                        // The regex is true when the input has at least one digit anywhere;
                        // not_flag then vetoes "#" phrases without one.
                        has_number = command.matches(".*\\d.*");
                        phrase = phrase.substring(1);
                        not_flag = !has_number;
                    }

                    // "!" separates words that must not appear in the input
                    String sub_phrase_but = phrase;
                    if (phrase.contains("!")) {
                        // "what is!time!date" splits into ["what is", "time", "date"]. Index 0
                        // stays the phrase to match and the rest are exclusions.
                        String[] but_words = sub_phrase_but.split("!");
                        for(int i = 1; i < but_words.length;i++) {
                            String but_word = but_words[i].trim();
                            // This is a plain substring test, so an exclusion also hits inside
                            // longer words, as "in" does in "berlin".
                            if(command.contains(but_word)) but_flag = true;
                        }
                        sub_phrase_but = but_words[0];
                    }

                    // "&" joins words that must all appear in the input
                    String sub_phrase_and = sub_phrase_but;
                    if (sub_phrase_and.contains("&")) {
                        // Every "&" part must appear somewhere in the input, in any order.
                        // "add&not" matches "add note", which is what "add a note" becomes after
                        // normalizeText.
                        String[] words = sub_phrase_and.split("&");
                        for (String word : words) {
                            // `result` is a "no match" flag: it becomes true as soon as any "&"
                            // part is missing from the input.
                            if (!command.contains(word.trim())) result = true;
                        }
                    } else {
                        // A plain phrase may appear anywhere in the input, even inside a word:
                        // "hi" is found in "this" and "which".
                        result = !command.contains(sub_phrase_and);
                    }


                    // "[...]" requires an exact match of the whole input
                    if (sub_phrase_and.startsWith("[") && sub_phrase_but.endsWith("]")) {
                        String phrase_to_compare = sub_phrase_and.replace("[", "").replace("]", "");
                        Log.d(logTag,"(VOICE) input:" + command + " sub_phrase: " + sub_phrase_and+" p: "+ phrase_to_compare);

                        // For bracketed phrases this replaces the substring result, so only an
                        // exact whole-input match such as "date" for "[date]" counts.
                        result = !command.equals(phrase_to_compare);
                    }


                    // A phrase counts only if it has no digit veto, no exclusion word and no
                    // missing part. Each later hit overwrites commandFound and sub_phrase.
                    if (!not_flag && !but_flag && !result) {
                        commandFound = current_command;
                        sub_phrase = sub_phrase_but;
                    }
                }
            }
            if(SettingsStore.debugLogging) Log.d(logTag,"(VOICE) Looking: "+current_command+" Found: "+commandFound);


        }


        // Select Reply -----------------------------------------------
        if(replies.containsKey(commandFound)){
            String[] message = replies.get(commandFound);
            if(message != null) {
                // nextInt(length) gives an index from 0 to length-1. For PLAY_MUSIC, with two
                // replies, each is picked half the time, and one of them is empty.
                int picked = new Random().nextInt(message.length);
                showResult(message[picked], null, message[picked]);
            }
        }
        //---------------------------------------------------------------

        sub_phrase = sub_phrase.split("!")[0];
        String[] found_phrases = phrases.get(commandFound);
        // An empty or missing phrase list, including "UNKNOWN", gives "" here, so is2Step becomes
        // "NO".
        String two_step = found_phrases != null && found_phrases.length > 0 ? found_phrases[0] : "";
        String is2Step;
        if(two_step.equals("(2STEP)")) is2Step = "YES"; else is2Step = "NO";


        String[] result = new String[3];
        result[0] = commandFound;
        result[1] = sub_phrase;
        result[2] = is2Step;

        phrases.clear();
        replies.clear();

        return result;
    }

    /**
     * Reports a double tap on either icon to the host and returns true so the gesture detector
     * treats the event as consumed.
     */
    private boolean onDoubleTap2(View view){
        commandListener.onCommand("TOUCH_ACTION", "DOUBLE_TAP", "");
        return true;
    }


    /**
     * Looks for an installed app whose lowercased label equals appToLoad exactly. The scan runs
     * off the main thread because loading each label is slow. A hit is cached in memory and in the
     * "Usage" preferences as JSON, so the next request goes straight through the cache in
     * openAppByName.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchPackages(final String appToLoad, final List<PackageInfo> packageinformation){

        // Made final so the anonymous AsyncTask can capture it.
        @SuppressLint("StaticFieldLeak") final PackageManager pmanager = context.getPackageManager();

        final AsyncTask<Void, Void, String> searchAppInPackages = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String packageToReturn = "";
                // Search in installed packages..
                for (int i = 0; i < packageinformation.size(); i++) {
                    // Returns null when the user cancelled from the secondary icon; onPostExecute
                    // checks `active` first, before it reads the result.
                    if(!active) return null; // Stop & Exit
                    PackageInfo pi = packageinformation.get(i);
                    // appToLoad comes from normalized lowercase speech, so "open camera" looks for
                    // "camera" and matches a label "Camera".
                    String appName = pi.applicationInfo.loadLabel(pmanager).toString().toLowerCase();
                    String packageName = pi.packageName;
                    if (appName.equals(appToLoad)) {
                        // Setting the index to 100000 ends the loop after this pass for any list
                        // shorter than that, so the first matching label wins.
                        i = 100000; // exit loop
                        if(SettingsStore.debugLogging) Log.d(logTag,"(VOICE) "+appToLoad +" has been found.(" + packageName + ")");
                        Gson json = new Gson();

                        SettingsStore.openedAppsCached.put(appToLoad,packageName);

                        SharedPreferences prefs_Usage = context.getSharedPreferences("Usage", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor_Usage = prefs_Usage.edit();
                        String map_string_cached = json.toJson(SettingsStore.openedAppsCached);
                        // commit() writes synchronously, which is acceptable here because this
                        // runs on the background thread.
                        prefsEditor_Usage.putString("Map_Opened_Apps_Cached",map_string_cached).commit();

                        packageToReturn = packageName;
                    }
                }
                return packageToReturn;

            }
            @Override
            protected void onPostExecute(String packageName) {
                if(!active) return; // Stop & Exit
                // An empty result means no label matched; a real package name is always longer
                // than one character.
                if(packageName.length() > 1) {

                    launchPackage(packageName);
                    notifyUnlock();

                } else {
                    // Set Mode & Message
                    String message = appToLoad + " not found!";
                    showText(message, "Say 'Open App Name'");
                    setMode("NOT_FOUND", false);
                }

            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                // onPreExecute runs on the main thread before the scan starts, so the THINKING
                // mode shown here also sets `active` to true before doInBackground reads it.
                String message = "Searching '" + appToLoad + "' ..";
                showText(message,"Opening for the first time is slow");
                applyMode("THINKING", true,"THINK_OPEN_APP");

            }
        };
        searchAppInPackages.execute();

    }

    /**
     * Message code 1 asks the service to start listening. Without a connected messenger the
     * request is dropped.
     */
    private void sendStartListening(){
        if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) Sending message to Start Listening..");
        Message msg = new Message();
        msg.what = 1;
        if (serviceMessenger == null) return; // not connected yet, or disconnected
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the recognition service so the earlier bind in init can connect. When
     * checkMuteOnStart is set, the current mute state is first saved into
     * SettingsStore.streamMuted.
     */
    private void startVoiceService(){
        if(SettingsStore.assistantEnabled) {
            if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) Voice Recognition Service Started..");
            if(SettingsStore.checkMuteOnStart) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SettingsStore.streamMuted = am.isStreamMute(AudioManager.STREAM_NOTIFICATION);
                    // The second read replaces the first, so on API 23 and later streamMuted holds
                    // the mute state of STREAM_SYSTEM.
                    SettingsStore.streamMuted = am.isStreamMute(AudioManager.STREAM_SYSTEM);
                }
            }
            context.startService(new Intent(context, Service_VoiceRecognition.class));
            // Assigned after init's bindService call, so only later binds would use
            // BIND_ABOVE_CLIENT.
            bindFlags = Context.BIND_ABOVE_CLIENT;
        }
    }

    /**
     * Message code 2 asks the service to stop listening; it is dropped when no messenger is
     * connected.
     */
    private void sendStopListening(){
        if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) Sending message to Stop Listening..");
        Message msg = new Message();
        msg.what = 2;
        if (serviceMessenger == null) return; // not connected yet, or disconnected
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * True if any entry occurs as a substring of inputText, stopping at the first hit; an empty
     * array gives false.
     */
    private boolean containsAny(String inputText, String[] requestedText){

        boolean result = false;

        for (String s : requestedText) {
            if (inputText.contains(s)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * getLaunchIntentForPackage returns null for packages without a launcher activity, and then
     * nothing happens. NEW_TASK is needed because the context need not be an Activity.
     */
    private void launchPackage(final String packageName){


        PackageManager pmanager = context.getPackageManager();
        Intent startApplication = pmanager.getLaunchIntentForPackage(packageName);

        if (startApplication != null) {
            startApplication.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(startApplication);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Runs once from the constructor. It inflates the layout into this view, prepares preferences
     * and TTS, binds to the service, wires the touch listeners and drawables, and starts the
     * service last.
     */
    private void init(Context context){

        logTag = this.getClass().getSimpleName();
        if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) *** init");

        rootView = View.inflate(context, R.layout.custom_assistant, this);
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        tts = new TextToSpeech(this.context, status -> onTtsInit(status));

        // Bind to Service & Start Voice Recog.
        try {
            // bindFlags is 0 here, and without BIND_AUTO_CREATE the bind does not create the
            // service. The connection arrives once startVoiceService starts it at the end of init;
            // until then, messages to the service are dropped.
            this.context.bindService(new Intent(getContext(), Service_VoiceRecognition.class), serviceConnection, bindFlags);
        } catch (Exception e){
            e.printStackTrace();
        }


        // The system animator duration scale is only logged and not used afterwards.
        float userDefinedAnimationSpeed = Settings.Global.getFloat(this.context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        Log.d("VOICE","User_defined_anim_speed: "+userDefinedAnimationSpeed);


        primaryIcon = rootView.findViewById(R.id.assist_icon_1);
        secondaryIcon = rootView.findViewById(R.id.assist_icon_2);
        mainText = rootView.findViewById(R.id.assist_text_main);
        subText = rootView.findViewById(R.id.assist_text_sub);

        // Each icon gets its own listener and detector, so each detector tracks the gesture state
        // of one icon and records that icon as the tapped view.
        TouchListener touchListener_1 = new TouchListener(this.context);
        TouchListener touchListener_2 = new TouchListener(this.context);
        primaryIcon.setOnTouchListener(touchListener_1);
        secondaryIcon.setOnTouchListener(touchListener_2);

        // Set Visual Feedback  as Icon
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Start button animation ------------------------------------------------------------
            waveAnim = (AnimatedVectorDrawable)  this.context.getDrawable(R.drawable.wave_vector_anim);
            analyzeAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.analyze_anim);
            waveToQAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.wave_to_q_anim);
            silentAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.silent_anim);
            noNetAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.no_net_anim);
            doneAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.done_anim);
            lockedAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.locked_anim);
            okAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.c_anim_ok);
            cancelAnim = (AnimatedVectorDrawable) this.context.getDrawable(R.drawable.c_anim_cancel);
            // The wave drawable is the initial icon; applyMode later swaps drawables per mode.
            primaryIcon.setImageDrawable(waveAnim);
            // End ---------------------------------------------------------------------------



            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Animation Listeners -------------------------------------------------------------
                waveAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        // Restarting from the end callback makes the animation loop.
                        // applyMode(..., false) sets animationStopped so the loop ends after the
                        // current cycle; the other four callbacks below work the same way.
                        if (!animationStopped) waveAnim.start();
                    }
                });
                analyzeAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        if (!animationStopped) analyzeAnim.start();
                    }
                });
                waveToQAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        if (!animationStopped) waveToQAnim.start();
                    }
                });
                silentAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        if (!animationStopped) silentAnim.start();
                    }
                });
                doneAnim.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        if (!animationStopped) doneAnim.start();
                    }
                });
                // ---------------------------------------------------------------------------------
            }
        }


        // Must come after the bind above, because the bind only connects once the service is
        // running.
        startVoiceService();


    }

    /**
     * Acts on a parsed command. completeCommand is the normalized lowercase text and
     * completeWithCaps the raw recognizer text. Branches that end with `break` fall to
     * setMode("FOUND") at the bottom; branches that `return` set their own mode, start async work
     * or schedule a delayed action.
     */
    private void runCommand(String[] commandSet, String completeCommand, String completeWithCaps) {

        String command = commandSet[0];
        String subCommand = commandSet[1];
        if(SettingsStore.debugLogging) Log.d(logTag,"(VOICE) Run_Command: " + command + " Input: " + completeCommand);

        String[] commandWords = completeCommand.split(" ");
        String firstWord = commandWords.length > 0 ? commandWords[0].trim().toLowerCase(): "";
        String secondWord = commandWords.length > 1 ? commandWords[1].trim().toLowerCase(): "";
        // Removes the matched phrase: with the phrase "translate", "translate good morning"
        // becomes "good morning". It is "" when the input is no longer than the phrase.
        String restOfTheWords = completeCommand.length() > subCommand.length() ? completeCommand.replace(subCommand,"").replace("  "," ").trim() : "";
        // Drops the first word and its following space: "open camera" gives "camera". A one-word
        // input gives "".
        String restOfTheWordsFromSecond = completeCommand.length() > firstWord.length() ? completeCommand.substring(firstWord.length() + 1).trim().toLowerCase(): "";


        switch (command) {

            // A long fixed line used as both main and sub text, so its marquee scrolling can be
            // checked.
            case "TEST_SCROLL":
                String message = "NOW I'M TESTING SCROLLING.. THIS IS LONG SCROLLING TEST. END";
                showText(message, message);
                break;
            case "SHOW":
            case "HIDE":

                // The same table serves SHOW and HIDE; only the boolean written differs.
                boolean activate = command.equals("SHOW");

                // The widget is chosen by the second word, so "hide alarms" targets the alarm
                // widget. Any other second word writes nothing and calls no listener, but apply()
                // and the FOUND mode still run.
                switch (secondWord) {
                case "assist":
                case "assistant":
                case "assistance":
                case "voice":
                case "speach":
                    // SHOW/HIDE write both the _Enabled and _Always keys, whereas ENABLE/DISABLE
                    // below write only _Enabled.
                    prefsEditor.putBoolean("Assistant_Enabled", activate);
                    prefsEditor.putBoolean("Assistant_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_ASSISTANT","Assistant");
                    break;
                case "wallet":
                case "mining":
                case "crypto":
                case "kids":
                case "price":
                case "feeds":
                    prefsEditor.putBoolean("Feeds_Enabled", activate);
                    prefsEditor.putBoolean("Feeds_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_FEEDS","All Feeds");
                    break;
                case "alarm":
                case "alarms":
                    prefsEditor.putBoolean("Alarm_Enabled", activate);
                    prefsEditor.putBoolean("Alarm_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_ALARMS","Alarms");
                    break;
                case "event":
                case "events":
                case "calendar":
                case "date":
                    prefsEditor.putBoolean("Date_Enabled", activate);
                    prefsEditor.putBoolean("Date_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_DATE","Date & Events");
                    break;

                case "notif":
                case "notifications":
                case "notifs":
                case "notification":
                    prefsEditor.putBoolean("Notifications_Enabled", activate);
                    prefsEditor.putBoolean("Notifications_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_NOTIFICATIONS","Notifications");
                    break;

                case "battery":
                case "power":
                    prefsEditor.putBoolean("Battery_Enabled", activate);
                    prefsEditor.putBoolean("Battery_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_BATTERY","Battery");
                    break;

                case "note":
                case "notes":
                case "not":
                    prefsEditor.putBoolean("Note_Enabled", activate);
                    prefsEditor.putBoolean("Note_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_NOTES","Notes");
                    break;

                case "pedometer":
                case "step":
                    prefsEditor.putBoolean("Pedometer_Enabled", activate);
                    prefsEditor.putBoolean("Pedometer_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_PEDOMETER","Step Counter ");
                    break;

                case "clock":
                case "time":
                    prefsEditor.putBoolean("Clock_Enabled", activate);
                    prefsEditor.putBoolean("Clock_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_CLOCK","Clock");
                    break;

                case "worldtime":
                case "world":

                    prefsEditor.putBoolean("WorldTime_Enabled", activate);
                    prefsEditor.putBoolean("WorldTime_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_WORLDTIME","WorldTime");
                    break;

                case "weather":
                case "temperature":
                case "forecast":
                    prefsEditor.putBoolean("Weather_Enabled", activate);
                    prefsEditor.putBoolean("Weather_Always", activate);
                    this.commandListener.onCommand(command,"WIDGET_WEATHER","Weather & Forecast");
                    break;

                }
                prefsEditor.apply();
                break;


            case "ENABLE":
            case "DISABLE":

                // This local `active` shadows the field of the same name, so enabling or disabling
                // a widget never touches the package-search cancel flag.
                boolean active = command.equals("ENABLE");

                switch (secondWord) {
                case "assist":
                case "assistant":
                case "assistance":
                case "voice":
                case "speach":
                    prefsEditor.putBoolean("Assistant_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_ASSISTANT","Assistant");
                    break;
                case "wallet":
                case "mining":
                case "crypto":
                case "kids":
                case "price":
                case "feeds":
                    prefsEditor.putBoolean("Feeds_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_FEEDS","All Feeds");
                    break;
                case "alarm":
                case "alarms":
                    prefsEditor.putBoolean("Alarm_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_ALARMS","Alarms");
                    break;
                case "event":
                case "events":
                case "calendar":
                case "date":
                    prefsEditor.putBoolean("Date_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_DATE","Date & Events");
                    break;
                case "notif":
                case "notifications":
                case "notifs":
                case "notification":
                    prefsEditor.putBoolean("Notifications_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_NOTIFICATIONS","Notifications");
                    break;
                case "battery":
                case "power":
                    prefsEditor.putBoolean("Battery_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_BATTERY","Battery");
                    break;
                case "not":
                case "notes":
                case "note":
                    prefsEditor.putBoolean("Note_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_NOTES","Notes");
                    break;
                case "step":
                case "pedometer":
                    prefsEditor.putBoolean("Pedometer_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_PEDOMETER","Step Counter ");
                    break;
                case "time":
                case "clock":
                    prefsEditor.putBoolean("Clock_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_CLOCK","Clock");
                    break;
                case "world":
                case "worldtime":
                    prefsEditor.putBoolean("WorldTime_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_WORLDTIME","WorldTime");
                    break;
                case "weather":
                case "temperature":
                case "forecast":
                    prefsEditor.putBoolean("Weather_Enabled", active);
                    this.commandListener.onCommand(command,"WIDGET_WEATHER","Weather & Forecast");
                    break;

                }
                prefsEditor.apply();
                break;



            case "OPEN":
                // Returns because openAppByName either launches at once or starts an async search
                // that manages its own THINKING and result modes.
                openAppByName(restOfTheWordsFromSecond); // Slow one!
                return;

            case "TRANSLATE":

                String fromLanguage;
                String toLanguage;
                // After a long press the speech was recognized in the second language, so it is
                // translated into English; a normal tap translates English into the second
                // language.
                if(longPressActive){

                    // Only the two-letter language part is sent: "fr-FR" becomes "fr".
                    fromLanguage = SettingsStore.assistantRecognizerSecondLang.substring(0, 2);
                    toLanguage = "en";

                } else {

                    fromLanguage = "en";
                    toLanguage = SettingsStore.assistantRecognizerSecondLang.substring(0, 2);

                }



                // THINKING lasts until TranslationLoader calls back into onTranslated, which shows
                // the text and sets the final mode.
                setMode("THINKING",true);

                translateText("MT!",fromLanguage,toLanguage, restOfTheWords);
                String senderText = "Translating ..";

                showText(senderText, completeWithCaps);
                return;



            case "NOTIF_READ":

                // findActiveKey is called again for each field below, so all three fields come
                // from whatever entry it returns.
                if( SettingsStore.notificationsByKey.size() > 0 && SettingsStore.findActiveKey() != null ) {

                    String notifApp = SettingsStore.notificationsByKey.get(SettingsStore.findActiveKey()).getCaption();
                    String notifTitle = SettingsStore.notificationsByKey.get(SettingsStore.findActiveKey()).getSubText();
                    String notifContent = SettingsStore.notificationsByKey.get(SettingsStore.findActiveKey()).getText();
                    // The count covers every stored notification, while the spoken text describes
                    // only the active one.
                    String notifNumbers = SettingsStore.notificationsByKey.size() + " new notifications. ";
                    String notifSpeach = "From "+ notifApp + ".. \n" + notifTitle + "\nContent: \n" + notifContent ;

                    showResult(notifNumbers, notifSpeach, notifSpeach);
                } else {
                    String text = "No new notifications. ";
                    // `message` is the variable declared in the TEST_SCROLL case; its scope is the
                    // whole switch block.
                    message = "No new notifications found!";
                    showResult(text,null,message);
                    setMode("NOT_FOUND",false);
                    return;
                }
                break;

            case "CALL":

                int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                // Without CALL_PHONE nothing is dialed. NO_PERMISSION mode lets the secondary icon
                // ask the host for it through permissionRequest.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // Do not have permission
                    showText("No Permission!","Give permission to call");
                    permissionRequest = "CALLING_PERMISSION";
                    setMode("NO_PERMISSION",false);
                    return;
                }


                showResult("Calling "+ restOfTheWordsFromSecond + " ..","","Calling "+ restOfTheWordsFromSecond + " ..");
                // A delay of 0 falls back to 3400 ms, so the call waits in MODE_TIMING_OK: a
                // primary tap dials now and a secondary tap cancels.
                scheduleCommand("CALL",contactNumber(restOfTheWordsFromSecond), true, 0);

                return;


            case "CALCULATE":

                String input = completeCommand;
                // The whole normalized sentence goes to evaluateMath, which removes the spoken
                // operator words and letters itself.
                String exp = evaluateMath(input);
                String mode;

                // "Something Wrong!" is the sentinel evaluateMath returns on failure; it is still
                // shown as the main text.
                if(exp.equals("Something Wrong!")) mode = "ERROR"; else mode = "MODE_FOUND_WITH_SOUND";
                setMode(mode,false);
                showText(exp,null);
                return;

            case "GLOBAL_IP":

                String globalIP = NetworkUtils.getLocalIpAddress(true);
                showResult(globalIP,null, globalIP);

                break;

            case "LOCAL_IP4":

                String localIP = NetworkUtils.getLocalIpAddress(true);
                // split takes a regex, so the dot is escaped to split on literal dots.
                String[] ipParts = localIP.split("\\.");

                String last_Section = "";
                if(ipParts.length > 1) {
                    last_Section = ipParts[ipParts.length-1];
                    showResult(localIP, null,last_Section);
                }
                else {
                    showResult(localIP,"Not Available!",null);
                }
                break;

            case "LOCAL_IP6":

                String localIP_6 = NetworkUtils.getLocalIpAddress(false);
                // setResult only displays the address, without speech.
                setResult(localIP_6);

                break;

            case "MAC_ADDRESS":
                String mac_Address = NetworkUtils.getMacAddress("wlan0");
                // A result shorter than 2 characters counts as "no address for wlan0", and eth0 is
                // tried instead.
                if(mac_Address.length() < 2) mac_Address = NetworkUtils.getMacAddress("eth0");
                setResult(mac_Address);
                break;

            case "CONVERT":

                String units = subCommand;
                String valueToConvert = completeCommand.replaceAll("[^0-9]", "");
                convertTo(units, valueToConvert);

                return;

            case "VPN_STATE":

                String vpnStateText;
                String vpnStateMessage;

                if(NetworkUtils.hasVpnInterface()){
                    vpnStateText = "VPN is connected";
                    vpnStateMessage = "Connected";
                } else {
                    vpnStateText = "VPN is not connected!";
                    vpnStateMessage = "Not Connected";
                }
                // The display text and the spoken text differ: the long sentence is shown and the
                // short state is spoken.
                showResult(vpnStateText,null, vpnStateMessage);


                break;

            case "WIKIPEDIA":

                showText("Searching wikipedia for.. ",completeWithCaps);
                // The raw text is kept for the query; after the default 3400 ms delay,
                // executeAction calls searchWikipedia.
                scheduleCommand(command, completeWithCaps, true, 0);

                return;

            case "SEARCH":
                showText("Searching web for.. ",completeWithCaps);
                scheduleCommand(command, completeWithCaps, true, 0);

                return;

            case "GOTO":
                // Words that name an already cached app are opened as that app instead of as a web
                // address.
                String appName = (String) SettingsStore.openedAppsCached.get(restOfTheWordsFromSecond);
                if(appName != null) {
                    openAppByName(restOfTheWordsFromSecond);
                    return;
                }

                String urlToOpen = restOfTheWordsFromSecond.replace(" ","");
                if( !urlToOpen.startsWith("http://") && !urlToOpen.startsWith("https://") )
                    urlToOpen = "http://" + urlToOpen;
                if (!urlToOpen.contains(".")) urlToOpen = urlToOpen + ".com";
                message = "Opening Browser .. ";
                showText(message, urlToOpen);
                scheduleCommand("GOTO",urlToOpen,true,0);

                return;

            case "UNLOCK":
                setMode("FOUND",false);
                // UNLOCK shows FOUND and passes "UNLOCK" to the host without any other action.
                notifyUnlock(); // Finish
                return;

            case "PLAY_MUSIC":
                int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                // The same media key pair toggles playback. It goes to whichever media session the
                // system routes it to.
                dispatchMediaKey(keyCode);
                break;

            case "STOP_MUSIC":
                keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
                dispatchMediaKey(keyCode);
                break;

            case "SAY_TIME":
                Calendar c = Calendar.getInstance();
                // The hour is not padded and the minute is: 9:05 shows "9:05" and speaks "Time is
                // 9:05".
                int hour = c.get(Calendar.HOUR_OF_DAY);
                String min = String.format(Locale.US, "%02d", c.get(Calendar.MINUTE));
                showResult(hour+":"+min,null,"Time is " + hour + ":" + min);
                this.commandListener.onCommand(command,"","");

                break;

            case "SAY_DATE":
                Date date = Calendar.getInstance().getTime();
                // "dd MMM" in the default locale gives a day and a short month name, such as "05
                // Mar" in English.
                @SuppressLint("SimpleDateFormat") final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM",Locale.getDefault());
                String formattedDate = dateFormat.format(date);
                showResult(formattedDate,null,formattedDate);
                this.commandListener.onCommand(command,"","");
                break;

            case "SAY_BATTERY":
                String say_battery;
                String full_battery;
                // At 100 the spoken text is a sentence; at any other level the percentage is both
                // shown and spoken.
                if(SettingsStore.batteryLevel == 100) {
                    say_battery = SettingsStore.batteryLevel + "%";
                    full_battery = "Battery is fully charged.";
                } else {
                    say_battery = SettingsStore.batteryLevel + "%";
                    full_battery = SettingsStore.batteryLevel + "%";
                }
                showResult(say_battery,null,full_battery);
                this.commandListener.onCommand(command,"","");
                break;

            default:

                break;
        }

        // Reached only by branches that `break`, including the default for UNKNOWN.
        // handleRecognizedText then replaces FOUND with MODE_QUESTION for that case.
        setMode("FOUND",false);

    }


    private String convertTo(String units, String valueToConvert) {

        String[] numbers = units.split(" to ");
        String convertToThis = numbers[1];
        String convertFromThis = numbers[0];

        return "Something Wrong!";
    }

    /**
     * The phone number of the contact with the spoken name (READ_CONTACTS), else the spoken words
     * themselves as a number.
     */
    private String contactNumber(String name) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The LIKE argument has no wildcards, so it matches a contact whose display name
            // equals the spoken words, such as "john smith". The first row's number is used, and
            // try-with-resources closes the cursor.
            try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{name}, null)) {
                if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
            }
        }
        // Without permission or a match, the spoken words are used as the number with spaces
        // removed: "5 5 5 1 2" becomes "55512".
        return name.replace(" ", "");
    }

    /**
     * Tells the host with "UNLOCK" that an app, page or call has been launched.
     */
    private void notifyUnlock(){
        commandListener.onCommand("UNLOCK", "","");
    } // Finish

    /**
     * Shows the searching message and THINKING mode right away; searchPackages sets the same text
     * again in its onPreExecute.
     */
    private void searchAndOpenApp(String restOfTheWords, List<PackageInfo> packages){
        showText("Searching '" + restOfTheWords + "' ..","Opening for the first time is slow");
        applyMode("THINKING",true,"THINK_OPEN_APP");
        searchPackages(restOfTheWords, packages);
    }

    /**
     * Turns a spoken sum into an exp4j expression and evaluates it; "Something Wrong!" is returned
     * on any parse or evaluation error. "22 multiply 3" becomes "22 * 3", then "22*3", and gives
     * "66".
     */
    private String evaluateMath(String input){

        // Order matters: spoken operators become symbols while the words are still whole, then all
        // letters and spaces are removed. "3 to power of 2" gives "3^2", and normalizeText has
        // already turned "to the power of" into "to power of".
        String expression = input
                .replace("van","1")
                .replace(" multiply ", " * ")
                .replace(" divided by ", " / ")
                .replace(" to power of ", " ^ ")
                .replace(" to the power of ", " ^ ")
                .replace(" x "," * ").replace(" X "," * ")
                .replace(" plus "," + ").replace(" minus "," - ").replace(" times "," * ")
                .replaceAll("square root of (\\S+)","$1 ^ 0.5")
                .replace(" \u00F7 "," / ")
                .replaceAll("[a-zA-Z]","")
                .replace(" ","");

        String answer = "Something Wrong!";
        try {
            Expression parser = new ExpressionBuilder(expression).build();
            try {
                double exp = parser.evaluate();

                // Results below 1.0E7, negative ones included, are shown with at most one decimal,
                // using DecimalFormat's default half-even rounding: 10/4 shows "2.5" and 10/3
                // shows "3.3".
                if(exp < 10000000) { // below 1.0E7
                    DecimalFormat formatter = new DecimalFormat("0.#");
                    String formatFlushed = formatter.format(exp);
                    answer = formatFlushed;
                } else {
                    // Larger results use Java's double text form, so 10000000 shows as "1.0E7".
                    String s_exp = Double.toString(exp);

                    answer = s_exp;
                }

            } catch (ArithmeticException aex) {
                aex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answer;
    }

    /**
     * The TTS init status is ignored, and speak calls do not wait for initialization.
     */
    private static void onTtsInit(int status) {
    } // Initialisation of tts voice

    /**
     * Called by the delayed job from scheduleCommand: on the OK path it runs the action; on the
     * cancel path it only arms the idle reset.
     */
    private void runDelayedCommand(boolean willRun, String command, String input) {
        if (willRun) {
            executeAction(command,input);  // ACTION!
        }
        else scheduleReset(); // Cancelled
    }

    /**
     * Used by a primary tap to run a waiting action at once, or to accept a MODE_QUESTION offer.
     */
    private void runPendingCommand() {
        executeAction(pendingCommand, pendingArgument);
    }

    /**
     * Each call restarts the 30-second idle window, because any earlier reset callback is removed
     * before the new one is posted.
     */
    private void scheduleReset(){
        if(SettingsStore.assistantAutoReset) {
            Log.d("VOICE", "RESET SET");
            if(resetHandler != null){
                resetHandler.removeCallbacksAndMessages(null);
                resetRequested = true;
            }
            resetRequested = true;
            resetHandler.postDelayed(this::resetAssistant, 30000); // 30 seconds

        }

    }

    /**
     * Goes back to STANDBY, and hides the whole view when hideWhenIdle is set and keepVisible is
     * not.
     */
    private void resetAssistant(){
        Log.d("VOICE","RESETING");
        setMode("STANDBY",false);
        resetRequested = true;
        if(SettingsStore.hideWhenIdle && !SettingsStore.keepVisible) setVisibility(INVISIBLE);
    }

    /**
     * Message code 3 carries the recognizer language code in obj, such as "en-US" or the
     * second-language setting.
     */
    private void sendRestartListening(String mode){
        if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) Sending message to Restart Listening..");
        Message message = new Message();
        message.what = 3;
        message.obj = mode;
        if (serviceMessenger == null) return; // not connected yet, or disconnected
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void reportSwipe(String swipeDirection) {
        commandListener.onCommand("TOUCH_ACTION", swipeDirection,"");
    }

    /**
     * A cache hit launches immediately and notifies the host; otherwise the slow label scan starts
     * over the installed packages.
     */
    private void openAppByName(String text) {

        if(SettingsStore.debugLogging) Log.d(logTag,"(VOICE) APP TO OPEN:" + text);
        List<PackageInfo> pkgAppsList = context.getPackageManager().getInstalledPackages(0);

        // Search in Cache first ....
        if(SettingsStore.openedAppsCached.containsKey(text)){

            launchPackage(SettingsStore.openedAppsCached.get(text));  // Launch package for opening
            notifyUnlock();

        } else {

            searchAndOpenApp(text, pkgAppsList);

        }

    }

    /**
     * Sends a down and an up event, because receivers expect a complete key press.
     */
    private void dispatchMediaKey(int keyCode) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Builds an English Wikipedia search address. The raw phrase is appended as it is, trigger
     * word included, so "Wikipedia, Bitcoin" is searched as that whole phrase.
     */
    private void searchWikipedia(final String completeCommand, boolean openInsideFrame, String command){

        String url = "";
        String wiki_language;
        String wiki_search_url;

        switch(command) {

            case "WIKIPEDIA":

                wiki_language = "en"; // Only English
                wiki_search_url = "https://" + wiki_language + ".wikipedia.org/wiki/Special:Search/";
                url = wiki_search_url + completeCommand;

                break;

        }

        // Inside the app the page goes to the host through SEARCH_IN_WINDOW. THINKING with the
        // "SEARCH" argument lets the secondary icon stop it. Otherwise an external viewer opens
        // and the host is told to unlock.
        if(openInsideFrame) {
            applyMode("THINKING",true,"SEARCH");
            setResult("Loading Page ..");
            commandListener.onCommand("SEARCH_IN_WINDOW", url,"START");

        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            notifyUnlock();

        }
    }

    /**
     * Lowercases the input and removes filler words, articles and punctuation so the phrase tables
     * see a stable form. Contractions are expanded before articles are removed: "What's the time?"
     * becomes "what is time", which then matches SAY_TIME.
     */
    private String normalizeText(String command) {

        return command.toLowerCase().trim()
                .replace("please","")
                .replace("let's","")
                .replace("what's","what is")
                .replace("who's","who is")
                .replace("where's","where is")
                .replace("when's","when is")
                .replace("would you","")
                .replace("could you","")
                .replace("go to","go")
                .replace(" the "," ")
                .replace("the "," ")
                .replace(" a "," ")
                .replace(" an "," ")
                .replace("?","")
                .replace("!","")
                .replace("search for","search")
                .replace("look for","look")
                .replace("what is meaning of","meaning of")
                .trim();
    }

    /**
     * Feeds each touch into a GestureDetector and keeps the touched view in v, so the gesture
     * callbacks know which icon they came from.
     */
    private class TouchListener implements OnTouchListener {

        private final GestureDetector detector;
        View v;

        TouchListener(Context ctx){
            detector = new GestureDetector(ctx, new GestureListener());
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            v = view;
            // ACTION_MASK removes the pointer index bits, so multi-touch downs and ups are
            // compared correctly; these branches only log.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("TOUCH_ASSIST","onHoldingDown..");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("TOUCH_ASSIST","onReleased..");
                    break;
            }
            return detector.onTouchEvent(motionEvent);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d("TOUCH_ASSIST","onDoubleTap..");
                return onDoubleTap2(v);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.d("TOUCH_ASSIST","onLongPress..");
                onLongPress3(v);
            }

            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            /**
             * The dominant axis decides the direction. A swipe needs more than 100 pixels of
             * travel and more than 100 pixels per second on that axis; otherwise false is returned
             * and nothing is reported.
             */
            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffY = moveEvent.getY() - downEvent.getY();
                    float diffX = moveEvent.getX() - downEvent.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            // Horizontal names are mirrored: a rightward motion is reported as
                            // "SWIPE_LEFT" and a leftward one as "SWIPE_RIGHT", while the vertical
                            // names follow the motion.
                            if (diffX > 0) {
                                Log.d(logTag, "TOUCH: onSwipeRight .. OnFeedsFlipperActionListener");
                                reportSwipe("SWIPE_LEFT");
                            } else {
                                Log.d(logTag, "TOUCH: onSwipeLeft .. OnFeedsFlipperActionListener");
                                reportSwipe("SWIPE_RIGHT");
                            }
                            result = true;
                        }
                    }
                    else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            Log.d(logTag, "TOUCH: onSwipeDown .. OnFeedsFlipperActionListener");
                            reportSwipe("SWIPE_DOWN");
                        } else {
                            Log.d(logTag, "TOUCH: onSwipeUp .. OnFeedsFlipperActionListener");
                            reportSwipe("SWIPE_UP");
                        }
                        result = true;
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d("TOUCH_ASSIST","onSingleTapUp..");
                onSingleTap(v);
                return super.onSingleTapUp(e);
            }

        }
    }

    /**
     * Stops speech and clears both handlers so no reset or delayed call, page or search can fire
     * after detach, then unbinds and stops the service.
     */
    @Override
    protected void onDetachedFromWindow() {
        if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) *** onDetachedFromWindow");
        super.onDetachedFromWindow();
        if(tts != null){
            tts.stop();
            tts.shutdown();
            Log.d(logTag,"TTS Destroyed");
        }
        if(resetHandler != null) resetHandler.removeCallbacksAndMessages(null);
        if(delayedCommandHandler != null) delayedCommandHandler.removeCallbacksAndMessages(null);
        releaseService();
        resetRequested = true;
    }

    /**
     * The sub line and secondary icon use a shade of the main color from ColorUtils, so they stand
     * apart from the main line.
     */
    public void setColor(int optionValue) {
        int color_shade = ColorUtils.shadeByName(optionValue, 1, "BLACK");
        primaryIcon.setColorFilter(optionValue);
        secondaryIcon.setColorFilter(color_shade);
        mainText.setTextColor(optionValue);
        subText.setTextColor(color_shade);
    }

    public void setFont(String optionValue) {

        Typeface font = new FontLoader().loadTypeface(context, optionValue);
        mainText.setTypeface(font);
        subText.setTypeface(font);

    }

    /**
     * The sub line is always 5 sp smaller: 18 gives 13.
     */
    public void setTextSize(int optionValue) {

        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionValue);
        subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionValue - 5);

    }

    /**
     * Applies font, colors and sizes in one call, with the same shade and 5 sp rule as the single
     * setters, and also sets the selection lock.
     */
    public void applyStyle(String typeface, int textSize, int color, boolean isSelected){

        selectionLocked = isSelected;


        Typeface font = new FontLoader().loadTypeface(context, typeface);
        mainText.setTypeface(font);
        subText.setTypeface(font);
        int color_shade = ColorUtils.shadeByName(color, 1, "BLACK");
        primaryIcon.setColorFilter(color);
        secondaryIcon.setColorFilter(color_shade);
        mainText.setTextColor(color);
        subText.setTextColor(color_shade);
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 5);
    }

    // Service Connection
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Wraps the binder in a Messenger; until this runs, the send methods drop their messages.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) onServiceConnected");
            serviceMessenger = new Messenger(service);
        }
        // Clearing the messenger makes later start, stop and restart requests no-ops until the
        // service connects again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) onServiceDisconnected");
            serviceMessenger = null;
            serviceBound = false;
        }
    };

    /**
     * Unbinds only while a messenger is held, so a second call skips unbinding. The service is
     * stopped only when the assistant is enabled.
     */
    public void releaseService(){
        if(serviceMessenger != null){
            // Unbind from Service ------------------------------
            context.unbindService(serviceConnection);
            serviceMessenger = null;
        }

        if (SettingsStore.assistantEnabled) {
            try {
                Intent i = new Intent(context, Service_VoiceRecognition.class);
                context.stopService(i);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Reacts to the host's hold state: 2 shows a random hint in standby and may start listening at
     * once; 1 clears the selection and restores the standby prompt.
     */
    public void onHoldState(int state) {
        if(state == 2) {
            setSelectedState(true);
            // nextInt(hints.length - 1 - 0 + 1) + 0 is nextInt(13), an index from 0 to 12 over all
            // entries.
            String hint = hints[new Random().nextInt(hints.length - 1 - 0 + 1) + 0];

            if(currentMode.equals("STANDBY") && SettingsStore.standbyNotify) showText("Standby", hint);

            // "1ST-LANGUAGE" always listens in en-US, "2ND-LANGUAGE" uses the configured second
            // language, and any other value starts nothing.
            switch (SettingsStore.assistantAutoStart) {
                case "1ST-LANGUAGE":

                    sendRestartListening("en-US");

                    break;
                case "2ND-LANGUAGE":

                    sendRestartListening(SettingsStore.assistantRecognizerSecondLang);

                    break;
                case "DONT-START":
                    break;
            }

            // When hints are enabled, the hint set above is replaced by a fixed title and
            // selection is cleared.
            if(SettingsStore.assistantShowHints) {
                showText("CryptoWake","  Assistant ");
                setSelectedState(false);
            }

        } else if(state == 1) {
            setSelectedState(false);

            if(currentMode.equals("STANDBY")) showText("Standby","Tap icon to start");

        }
    }


    /**
     * Receives TranslationLoader's result. "200" shows the translation; the listed error codes
     * show the code and message in ERROR mode; "403" shows not found. Any other code leaves the
     * THINKING display unchanged.
     */
    @Override
    public void onTranslated(String actualText, String translated, String result_code) {

        Log.d("VOICE","Translation result:"+actualText + " Result_Code:" + result_code);

        switch (result_code) {
        case "200":

            showText(translated,"");

            boolean flag_1;
            boolean flag_2;
            String[] wordPieces;
            String modePlayDone = "MODE_FOUND_WITH_SOUND";
            wordPieces = new String[]{"NOT_SET", "en-US", "en-UK", "en-GB", "zh", "zh-TW", "fr-FR", "de-DE", "it-IT", "ja-JP", "o-KR"};
            // Substring test of the second-language code against the list, so any code that
            // contains one of the entries counts.
            flag_1 = containsAny(SettingsStore.assistantRecognizerSecondLang, wordPieces);
            // Long Pressed Statement -----------------
            flag_2 = longPressActive;

            // A single | evaluates both flags; either one enables the speak button through
            // MODE_FOUND_WITH_SOUND, otherwise FOUND is shown.
            if(flag_1 | flag_2) {
                setMode(modePlayDone, false);
                Log.d("OKOK", "0");

            } else {
                setMode("FOUND", false);
                Log.d("OKOK", "1");
            }



            break;
        case "900":
            showText("Error! "+result_code, translated);
            setMode("ERROR",false);
            break;
        case "901":
            showText("Error! "+result_code, translated);
            setMode("ERROR",false);
            break;
        case "902":
            showText("Error! "+result_code, translated);
            setMode("ERROR",false);
            break;
        case "903":
            showText("Error! "+result_code, translated);
            setMode("ERROR",false);
            break;
        case "904":
            showText("Error! "+result_code, translated);
            setMode("ERROR",false);
            break;
        case "905":
            showText("Error! "+result_code, translated);
            setMode("ERROR",false);
            break;
        case "906":
            showText("Error! "+result_code, translated);
            setMode("ERROR",false);
            break;
        case "403":
            setResult("Not Found! "+result_code);
            setMode("NOT_FOUND",false);

        }
    }


    /**
     * Returns the two lines as displayed, sub line padding included.
     */
    public String[] getResult() {
        return new String[]{mainText.getText().toString(),subText.getText().toString()};
    }

    /**
     * The selected state is what lets the text lines scroll as a marquee, so a locked style keeps
     * them still.
     */
    public void setSelectedState(boolean value) {
        if(selectionLocked) {
            mainText.setSelected(false);
            subText.setSelected(false);
        } else {
            mainText.setSelected(value);
            subText.setSelected(value);
        }
    }

    /**
     * Meaning depends on the mode: ignored while thinking or listening; in a timed mode the timer
     * is cleared and the case falls through to run the waiting action now; in MODE_QUESTION the
     * offered search runs; in other modes listening restarts in English.
     */
    public void onPrimaryIconTap() {

        longPressActive = false;


        switch (currentMode) {
            case "THINKING":
            case "LISTENING":

                break;
            case "MODE_TIMING_CANCEL":
            case "MODE_TIMING_OK":
                // There is no break here on purpose: after the timer is cancelled, control falls
                // into MODE_QUESTION and runs the pending action immediately.
                if(delayedCommandHandler != null) delayedCommandHandler.removeCallbacksAndMessages(null);
            case "MODE_QUESTION":
                runPendingCommand();
                break;
            default:

                sendRestartListening("en-US");

                break;
        }

    }

    /**
     * Shortcut for applyMode with no argument, which leaves modeArgument unchanged unless the mode
     * is THINKING.
     */
    public void setMode(String mode, boolean animated){
        applyMode(mode, animated, "");
    }

    /**
     * The only place that sets currentMode. It sets animationStopped before any animation starts,
     * so the loop callbacks see the new value. All icon work is skipped below API 21, though
     * currentMode still changes.
     */
    public void applyMode(String mode, boolean animated, String arg){
        animationStopped = !animated;
        this.currentMode = mode;

        if(SettingsStore.debugLogging) Log.d("ASSIST","ASSISTANT MODE: " + mode + "  " + arg);

        switch(mode){
            case "THINKING":
                // Re-arms the package search's cancel flag each time thinking starts.
                active = true;
                modeArgument = arg;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(analyzeAnim);
                    secondaryIcon.setImageResource(R.drawable.c_cancel);
                    analyzeAnim.start();
                    // EXTEND asks the host for more room while the assistant works; RETURN, used
                    // by the ending modes, gives it back.
                    buttonPressedListener.onButtonPressed(widgetTag, "EXTEND", "");
                }
                break;

            case "LISTENING":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(waveAnim);
                    secondaryIcon.setImageDrawable(null);
                    waveAnim.start();
                    buttonPressedListener.onButtonPressed(widgetTag,"EXTEND","");
                }
                // The idle reset is armed on every API level while listening; the other modes arm
                // it only on API 21 and later.
                scheduleReset();
                break;

            case "MODE_FOUND_WITH_SOUND":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(doneAnim);
                    secondaryIcon.setImageResource(R.drawable.ic_say);
                    // The secondary icon becomes a speak button; a secondary tap in this mode
                    // speaks the main line.
                    if(SettingsStore.animationsEnabled) YoYo.with(Techniques.ZoomIn).duration(700).playOn(secondaryIcon);
                    doneAnim.start();
                    scheduleReset();
                }
                break;

            case "FOUND":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(doneAnim);
                    secondaryIcon.setImageDrawable(null);
                    doneAnim.start();
                    scheduleReset();
                }
                break;

            case "ERROR":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(noNetAnim);
                    secondaryIcon.setImageDrawable(null);
                    noNetAnim.start();
                    scheduleReset();
                    buttonPressedListener.onButtonPressed(widgetTag, "RETURN", "");
                }
                break;

            case "NO_VOICE":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(silentAnim);
                    secondaryIcon.setImageDrawable(null);
                    silentAnim.start();
                    scheduleReset();
                    buttonPressedListener.onButtonPressed(widgetTag,"RETURN","");
                }
                break;

            case "MODE_TIMING_OK":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(okAnim);
                    secondaryIcon.setImageResource(R.drawable.c_cancel);
                    okAnim.start();
                    scheduleReset();
                }
                break;

            case "STANDBY":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Keeps the done or wave drawable on screen as it is, and switches to the wave
                    // only from other drawables; no idle reset is armed.
                    if(primaryIcon.getDrawable() != doneAnim &&
                            primaryIcon.getDrawable() != waveAnim) {
                        primaryIcon.setImageDrawable(waveAnim);
                        waveAnim.start();
                    }
                    secondaryIcon.setImageDrawable(null);
                    showText("Standby","Tap icon to start");
                    buttonPressedListener.onButtonPressed(widgetTag,"RETURN","");
                }
                break;

            case "NO_PERMISSION":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(lockedAnim);
                    secondaryIcon.setImageResource(R.drawable.c_ok);
                    lockedAnim.start();
                    scheduleReset();
                    buttonPressedListener.onButtonPressed(widgetTag, "RETURN", "");
                }
                break;

            // Falls into MODE_QUESTION, so the secondary icon ends as the static cancel image set
            // there, and scheduleReset runs twice.
            case "MODE_TIMING_CANCEL":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageResource(R.drawable.c_ok);
                    secondaryIcon.setImageDrawable(cancelAnim);
                    cancelAnim.start();
                    scheduleReset();
                }
                // falls through
            case "MODE_QUESTION":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageResource(R.drawable.c_ok);
                    secondaryIcon.setImageResource(R.drawable.c_cancel);
                    scheduleReset();
                }
                break;

            case "NOT_FOUND":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    primaryIcon.setImageDrawable(waveToQAnim);
                    secondaryIcon.setImageDrawable(null);
                    waveToQAnim.start();
                    scheduleReset();
                }
                break;

        }
    }

    /**
     * Shows text without speech; a null or empty line leaves its current text.
     */
    public void showText(String main, String sub) {
        showResult(main, sub, null);
    }


    /**
     * Each part is applied only when it is non-null and non-empty, so callers pass null or "" to
     * keep a line or stay silent.
     */
    public void showResult(String main, String sub, String tts) {
        if(main != null)
            if(main.length() > 0)
                setMainText(main, false);
        if(sub != null)
            if(sub.length() > 0)
                setSubText("  " + sub + "  ", false);
        if(tts != null)
            if(tts.length() > 0)
                speak(tts);
    }

    @Override
    protected void onAttachedToWindow() {
        if(SettingsStore.debugLogging) Log.d(logTag, "(VOICE) *** onAttachedToWindow");
        super.onAttachedToWindow();

    }

    /**
     * Selecting the TextView starts marquee scrolling when its ellipsize is set to marquee.
     */
    public void setMainText(String text, boolean say) {
        mainText.setText(text);
        mainText.setSelected(true);

        if(say) speak(text);
    }

    /**
     * Overridden so this custom view's click handling stays accessible; it always reports the
     * click as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }


    public void setSubText(String text, boolean say) {

        subText.setText(text);
        subText.setSelected(true);

        if(say) speak(text);
    }


    public void setButtonPressedEventListener(ButtonPressedListener listener) {
        buttonPressedListener = listener;
    }

    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    /**
     * Shows a main line only, without speech, and leaves the sub line as it is.
     */
    public void setResult(String result) {
        showResult(result, null, null);
    }

    /**
     * All default speech is in US English, whatever the second-language setting.
     */
    public void speak(String text) {
        speakIn(text, Locale.US);
    }

    /**
     * Runs TranslationLoader on the shared thread pool with {mode, from, to, text}; the result
     * returns through onTranslated on this view.
     */
    public void translateText(String mode, String fromLanguage, String toLanguage, String text){

        TranslationLoader task = new TranslationLoader(context);
        task.listener = this;
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mode, fromLanguage, toLanguage, text});
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * QUEUE_ADD puts the text after any speech already playing; empty text is skipped.
     */
    public void speakIn(String text, Locale locale){

        if( text.length() > 0 ) {
            tts.setLanguage(locale);
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);

        }
    }

    public void speakMainLine(Locale locale){
        Log.d("VOICE","Say Main Line (Locale: " + locale.getDisplayName() + ")");

        if(mainText.getText().length() > 0) {
            tts.setLanguage(locale);
            tts.speak(mainText.getText().toString(), TextToSpeech.QUEUE_ADD, null);

        }
    }

    /**
     * Meaning depends on the mode: cancels thinking or a waiting action and goes to standby,
     * speaks the found result, or asks the host for a missing permission.
     */
    public void onSecondaryIconTap(){
        Locale locale = null;

        switch (currentMode ) {
            case "THINKING":
                // Clearing `active` makes a running package search drop its result.
                active = false;

                setMode("STANDBY",false);

                if(modeArgument.equals("SEARCH")) commandListener.onCommand("SEARCH_IN_WINDOW","Query","STOP"); // Stop Loading Page ..


                break;

            case "MODE_TIMING_CANCEL":
            case "MODE_TIMING_OK":
                // Falls through, so a timed action is cancelled and the view goes to standby, as
                // in MODE_QUESTION.
                if(delayedCommandHandler != null) delayedCommandHandler.removeCallbacksAndMessages(null);
            case "MODE_QUESTION":
                setMode("STANDBY",false);
                break;
            case "MODE_FOUND_WITH_SOUND":
                // A translation into the second language, from a normal tap, is spoken in that
                // language. After a long press the translation is English, so US English is used.
                if(!longPressActive && lastCommand.equals("TRANSLATE")) {
                    switch (SettingsStore.assistantRecognizerSecondLang) {
                        case "NOT_SET":
                            locale = Locale.US;
                            break;
                        case "zh":
                            locale = Locale.PRC;
                            break;
                        case "zh-TW":
                            locale = Locale.TAIWAN;
                            break;
                        case "fr-FR":
                            locale = Locale.FRANCE;
                            break;
                        case "de-DE":
                            locale = Locale.GERMAN;
                            break;
                        case "it-IT":
                            locale = Locale.ITALIAN;
                            break;
                        case "ja-JP":
                            locale = Locale.JAPANESE;
                            break;
                        case "ko-KR":
                            locale = Locale.KOREAN;
                            break;
                    }
                } else locale = Locale.US;

                // A second-language code missing from the switch leaves locale null, and nothing
                // is spoken.
                if(locale != null) speakMainLine(locale);

                scheduleReset();
                break;
            case "NO_PERMISSION":
                commandListener.onCommand("REQUEST_PERMISSION", permissionRequest, "");
                break;

        }
    }

    /**
     * A long press on the primary icon switches to second-language mode and restarts recognition
     * in that language; the secondary icon only reports the gesture.
     */
    private void onLongPress3(View v){
        commandListener.onCommand("TOUCH_ACTION", "LONG_PRESS", "");

        switch (v.getId()) {
            case R.id.assist_icon_1:
                longPressActive = true;
                sendRestartListening(SettingsStore.assistantRecognizerSecondLang);
                break;
            case R.id.assist_icon_2:

                break;

        }
    }

    /**
     * Every single tap is reported to the host first and then handled by the icon that received
     * it.
     */
    private void onSingleTap(View v){
        commandListener.onCommand("TOUCH_ACTION", "SINGLE_TAP", "");

        switch (v.getId()) {
            case R.id.assist_icon_1:
                onPrimaryIconTap();
                break;
            case R.id.assist_icon_2:
                onSecondaryIconTap();
                break;
        }
    }
    /**
     * Entry point for recognizer and host events: start and stop requests go to the service, and
     * recognizer callbacks update the text and mode. onResults hands the final text to command
     * handling.
     */
    public void onRecognizerEvent(String command, String bundle) {
        Log.d("CALLED",command+" "+bundle);

        switch (command) {

        case "START_LISTENING":
            sendStartListening();
            break;
        case "STOP_LISTENING":
            sendStopListening();

            break;
        case "onStop":
            setMode("STANDBY",false);
            break;
        case "onPartialResults":
            showText("Listening ...", bundle);
            Log.d("PARTIAL2", bundle);
            break;
        case "onBufferReceived":
            showText("", bundle);
            Log.d("PARTIAL1", bundle);
            break;
        case "onReadyForSpeech":
            if(bundle != null) {
                String variableLanguageWasSet = "";
                String log = "";
                String title;
                String subTitle;
                String mode;

                // For a language other than en-US, the display name is looked up so the prompt can
                // say which language is expected.
                if(!bundle.equals("en-US") && !bundle.equals("NOT_SET")) {
                    mode = "LISTENING";
                    setMode(mode,true);
                    // The values and entries arrays are parallel: the index of the code in one
                    // picks its display name in the other.
                    int iLang = AppUtils.indexOfItem(context.getResources().getStringArray(R.array.assistant_locals_values), bundle);
                    variableLanguageWasSet = context.getResources().getStringArray(R.array.assistant_locals_entries)[iLang];
                    log = " (" + bundle + ")";
                    variableLanguageWasSet = " in " + variableLanguageWasSet;
                }

                // NOT_SET means a long press asked for a second language that was never chosen, so
                // an error is shown instead of listening.
                if(bundle.equals("NOT_SET")) {
                    mode = "ERROR";
                    setMode(mode,true);
                    title = "   No Second Language!" + log;
                    subTitle = "   Please define your second language in settings, then use long tap!"+ variableLanguageWasSet;

                } else {
                    mode = "LISTENING";
                    setMode(mode,true);
                    title = "Listening .." + log;
                    subTitle = "Say something" + variableLanguageWasSet;
                }


                showText(title,subTitle);
            }
            break;
        case "onEndOfSpeech":

            showText("Processing ..",bundle);

            break;
        case "onError":

            String message;
            // The code arrives as text; each known code gets its own message and mode, and any
            // other code is shown in the sub line in ERROR mode.
            switch( bundle ){
                case "7":
                    message = "Say Something!";
                    setMode("NO_VOICE",false);
                    showText(message, "No voice detected.");

                    break;
                case "8":

                    message = "Already Listening..";
                    showText(message, "Don't Interrupt!");
                    setMode("LISTENING",true);

                    break;
                case "9":
                    message = "No Permission!";
                    showText(message, "Give recording permission.");
                    // Sets the request that the secondary icon will forward in NO_PERMISSION mode.
                    permissionRequest = "RECORDING_PERMISSION";
                    setMode("NO_PERMISSION",false);
                    break;
                case "90":

                    message = "Problem Starting!";
                    showText(message, "Set Google as your default assist app in device settings!");

                    setMode("ERROR",false);

                    break;

                default:
                    message = "Unknown Error!";
                    showText(message, "Code: " + bundle);
                    setMode("ERROR",false);
            }
            break;

        case "onResults":
            // Shows the raw text first; command handling may then overwrite both lines.
            showText("You said..",bundle);
            handleRecognizedText(bundle);

            break;


        case "onEvent":

            // `message` is the variable declared in the onError case; its scope covers the whole
            // switch block.
            message = "Event:";
            showText(message, bundle);

            break;

        }

    }

    /**
     * Normalizes, parses and runs the recognized text, keeping the raw text for display and
     * queries. An unmatched phrase becomes an offer to search the web for the raw text.
     */
    private void handleRecognizedText(String results) {

        String normalizedText = normalizeText(results);
        String[] commandSet = parseCommand(normalizedText);
        String command = commandSet[0];
        lastCommand = command;

        Log.d("IS2STEP",commandSet[2]);

        // Both forms go on: normalized text for matching and arguments, raw text for display and
        // search queries.
        runCommand(commandSet, normalizedText, results);

        Log.d("VOICE",":::" + getResult()[0]);
        // A phrase that matched no command is offered as a web search of the raw text.
        if( command.equals("UNKNOWN")) {
            // Didn't find anything!
            Log.d("VOICE","NOTHING FOUND..");
            // Runs after runCommand's default FOUND, so the question mode wins; a primary tap runs
            // the search and a secondary tap dismisses it.
            setMode("MODE_QUESTION",false);
            String unFound = "Not found! Search the web?..";
            pendingCommand = "SEARCH";
            pendingArgument = results;
            showText(unFound, results);
        }
    }

    /**
     * Performs the launching actions. GOTO and CALL start activities in a new task and notify the
     * host; the searches pick in-app or external display from settings. Any other action does
     * nothing.
     */
    private void executeAction(String action, String argument){
        Intent intent;
        switch (action) {
            case "GOTO":

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argument));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                notifyUnlock();

                break;

            case "CALL":
                intent = new Intent(Intent.ACTION_CALL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_CALL dials at once without a confirmation screen, which is why runCommand
                // checks CALL_PHONE before scheduling it.
                intent.setData(Uri.parse("tel:"+argument));
                context.startActivity(intent);
                notifyUnlock();

                break;


            case "SEARCH":

                searchWeb(argument, SettingsStore.assistantWebViewEnabled);

                break;

            case "WIKIPEDIA":

                searchWikipedia(argument,SettingsStore.assistantWebViewEnabled, action);

                break;

        }
    }

    /**
     * @param command command to run when time is up!
     * @param argument This is passed as an argument to command
     * @param isOk true means user wants to run it, false means cancel timer
     * @param time delay of the timer in ms; values below 500 fall back to 3400 ms
     */
    private void scheduleCommand(String command, String argument, boolean isOk, int time) {
        // The pending pair is stored first, so a primary tap during the countdown can run the
        // action immediately.
        pendingCommand = command;
        pendingArgument = argument;

        if (time < 500) {
            time = 3400;
        }

        String timerMode;
        if (isOk) {
            timerMode = "MODE_TIMING_OK";
        }
        else timerMode = "MODE_TIMING_CANCEL";

        Log.d("VOICE",command + " " + argument + " <== Job Scheduled (" + time + " ms) Run_After_Delay:" + isOk);
        setMode(timerMode,false);

        if(delayedCommandHandler != null) {
            // Clearing first keeps a single countdown: a new schedule replaces any action still
            // waiting.
            delayedCommandHandler.removeCallbacksAndMessages(null);


            // The lambda captures isOk, command and argument as passed; the timeout later calls
            // runDelayedCommand with them.
            delayedCommandHandler.postDelayed(() -> runDelayedCommand(isOk, command, argument), time);
        }
    }

    /**
     * Called with widgetTag, an action of "EXTEND" or "RETURN", and an empty button string.
     */
    public interface ButtonPressedListener {
        void onButtonPressed(String tag, String action, String button);
    }

    /**
     * The host receives commands such as "UNLOCK", "TOUCH_ACTION", "SEARCH_IN_WINDOW",
     * "REQUEST_PERMISSION" and widget show or hide requests, with an id and a label whose meaning
     * depends on the command.
     */
    public interface CommandListener {
        void onCommand(String command, String id, String label);
    }


    /**
     * Builds a search address from the chosen engine and optional extra parameters, then shows it
     * in the host's window or an external viewer.
     */
    private void searchWeb(final String query, boolean openInsideFrame ){

        String searchEngine = SettingsStore.assistantDefaultSearchEngine;

        String[] engine_values = getResources().getStringArray(R.array.assistant_engines_values);
        String[] engine_query = getResources().getStringArray(R.array.assistant_engines_base_url);
        String[] engine_accept_param = getResources().getStringArray(R.array.assistant_engines_accept_parameter);

        // The three engine arrays are parallel, so one index taken from the values array picks the
        // base address and the accept flag.
        int selector = AppUtils.indexOfItem(engine_values, searchEngine);
        String search_url = engine_query[selector];
        String accept = engine_accept_param[selector];
        String url;

        // Extra Parameters for engines that accept them
        StringBuilder extraParameters = new StringBuilder();
        // Extras apply only when the setting is longer than one character and the engine allows
        // them: "hl=en, safe=off" becomes "&hl=en&safe=off".
        if(SettingsStore.assistantEngineExtraQueries.length() > 1 &&
           accept.equals("YES")) {

            String[] parameters = SettingsStore.assistantEngineExtraQueries.split(",");
            for (String parameter : parameters) {
                String pp = parameter.replace(" ", ""); // Remove spaces -------------
                extraParameters.append("&");
                extraParameters.append(pp);
            }

        }
        // The query is added as given right after the base address, and the extras follow.
        url = search_url + query + extraParameters;

        if(openInsideFrame) {
            applyMode("THINKING",true,"SEARCH");
            setResult("Loading Page ..");
            commandListener.onCommand("SEARCH_IN_WINDOW", url,"START");

        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            notifyUnlock();

        }


    }


}
