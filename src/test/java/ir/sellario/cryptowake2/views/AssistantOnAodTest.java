/*
 * Tests the voice assistant on the AOD overlay. startAod sets up Service_VoiceRecognition, makes
 * binding to that component return the service's own binder, and opens the overlay. say() taps the
 * assistant icon, feeds one recognition result through the shadow SpeechRecognizer and returns the
 * main text line. Results are read from that line, from the last text spoken through TextToSpeech,
 * from views found in the overlay and from activities started on the application. StandIn.await is
 * used wherever a result arrives later than the idle that follows the command.
 */
package ir.sellario.cryptowake2.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.burnin.StandIn;
import app.ui2.ClocksView;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.Permission_Activities.Recording_Permission_Activity;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;
import ir.sellario.cryptowake2.services.Service_VoiceRecognition;

/** The voice assistant on the AOD: recognised text in, each command's result out. */
@RunWith(RobolectricTestRunner.class)
public class AssistantOnAodTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The recognizer captured in startAod; say() and the permission test fire its result and error
     * callbacks.
     */
    private SpeechRecognizer recognizer;
    private View aod;

    private void startAod(String... enabled) throws Exception {
        // the system binds the assistant to the running recognition service
        Service_VoiceRecognition voice = Robolectric.setupService(Service_VoiceRecognition.class);
        // Read right after the service is set up; the shadow returns the most recently created
        // recognizer.
        recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Any bindService to Service_VoiceRecognition now gets that service's binder, so the
        // overlay's assistant can connect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Service_VoiceRecognition.class), voice.onBind(new Intent()));
        aod = AodOverlay.start(enabled);
    }

    private void tapIcon() throws Exception {
        tap(R.id.assist_icon_1);
    }

    /**
     * A 40 ms down and up at (5, 5), sent to the icon itself, then an idle so the click handler
     * runs.
     */
    private void tap(int iconId) throws Exception {
        View icon = aod.findViewById(iconId);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        AodOverlay.idle();
    }

    /** Taps the assistant, the recognizer hears text; returns the assistant's main line. */
    private String say(String text) throws Exception {
        tapIcon();
        Bundle results = new Bundle();
        // Recognition results are a string list under RESULTS_RECOGNITION; here it holds a single
        // candidate.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        shadowOf(recognizer).triggerOnResults(results);
        AodOverlay.idle();
        return mainLine();
    }

    private String mainLine() {
        return ((TextView) aod.findViewById(R.id.assist_text_main)).getText().toString();
    }

    private String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void spokenCommandsGiveTheirResults() throws Exception {
        // The second recognizer language and the package below are set before the overlay opens,
        // which happens in startAod further down.
        PreferencesMenuTest.choose("Assistant_Recognizer_2nd_Lang", "fr-FR");
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes Pad";
        // An installed package labelled Notes Pad, with a launcher activity resolvable by package,
        // gives the open command something to find and start.
        shadowOf(app.getPackageManager()).installPackage(notes);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = notes.packageName;
        launcher.activityInfo.name = "com.example.notes.Main";
        launcher.activityInfo.applicationInfo = notes.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(notes.packageName), launcher);
        startAod("Clock_Enabled");

        // The time is formatted before and after the command, so a minute rolling over between the
        // two still passes.
        String before = new SimpleDateFormat("H:mm").format(new Date());
        String time = say("what time is it");
        assertTrue(time, time.equals(before) || time.equals(new SimpleDateFormat("H:mm").format(new Date())));
        assertEquals("Time is " + time, spoken());

        assertEquals(time, say("time"));

        assertEquals("84", say("calculate 12*7"));
        assertEquals("8", say("calculate 5 plus 3"));
        assertEquals("4", say("calculate square root of 16"));

        say("search cats");
        // Four seconds of main-looper time pass before the web view's last loaded URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("https://www.google.com/search?q=search cats",
                shadowOf(AodOverlay.find(aod, WebView.class)).getLastLoadedUrl());

        say("translate hello to french");
        // The translation arrives later, so the test waits until the main line starts with the
        // French word.
        StandIn.await(() -> mainLine().startsWith("bonjour"));

        // The clock view is present because Clock_Enabled was passed at start; the voice command
        // must both store false and remove the view.
        assertNotNull(AodOverlay.find(aod, ClocksView.class));
        say("disable clock");
        assertFalse(AodOverlay.prefs().getBoolean("Clock_Enabled", true));
        assertNull(AodOverlay.find(aod, ClocksView.class));

        // The main line shows the lower-cased name while searching; the app starts later, hence
        // the wait before reading the started activity.
        assertEquals("Searching 'notes pad' ..", say("open notes pad"));
        StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(new ComponentName(notes.packageName, "com.example.notes.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
        AodOverlay.idle();
        assertNull("the AOD closes for the opened app", AodOverlay.root());
    }

    @Test
    public void tapBeforeTheRecognizerConnectsIsIgnored() throws Exception {
        // Binding is refused, so the recognizer never connects, and a tap must leave the overlay
        // open.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, Service_VoiceRecognition.class));
        aod = AodOverlay.start();
        tapIcon();
        assertNotNull(AodOverlay.root());
    }

    @Test
    public void deniedMicrophoneLeadsToItsPrompt() throws Exception {
        startAod();
        tapIcon();
        // The recognizer reports missing permission after the tap starts listening.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        AodOverlay.idle();
        assertEquals("No Permission!", mainLine());
        // The second icon then opens the recording-permission activity, and the overlay closes.
        tap(R.id.assist_icon_2);
        assertEquals(Recording_Permission_Activity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(AodOverlay.root());
    }

    @Test
    public void unknownPhraseIsOfferedAsAWebSearch() throws Exception {
        // The in-overlay web view is turned off before start, so accepting the offer goes to an
        // outside browser through ACTION_VIEW.
        AodOverlay.prefs().edit().putBoolean("Assistant_WebView_Enabled", false).commit();
        startAod();
        assertEquals("Not found! Search the web?..", say("purple elephant"));
        // a tap on the icon accepts the offer: the browser opens with the phrase
        tapIcon();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.google.com/search?q=purple elephant", browser.getDataString());
    }
}
