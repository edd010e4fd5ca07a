/*
 * Runs a bound speech-recognition service that Messenger messages drive and that reports each
 * recognizer event as a broadcast. Clients bind, get the Messenger's binder from onBind, and send
 * what codes 1, 2 or 3 to start, stop or restart listening, with the language tag in obj. onCreate
 * builds the single SpeechRecognizer and the recognizer intent that startListening reuses, so both
 * exist only after creation. The listening flag stops a second start while one is running; stop,
 * end of speech and errors clear it.
 */
package ir.sellario.cryptowake2.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import app.settings.SettingsStore;

public class Service_VoiceRecognition extends Service implements RecognitionListener {
    private AudioManager audioManager;
    private SpeechRecognizer speechRecognizer;
    private boolean listening;
    private boolean notificationMuted = false;
    private boolean systemMuted = false;
    protected Intent recognizerIntent;
    private String lastResult = "";
    private String logTag = "VoiceRecognition";
    private String[] commandValues = new String[2];
    /**
     * Holds the last tag passed to setLanguage; onReadyForSpeech reports it back to receivers.
     */
    public String language = "en-US";

    /**
     * Created along with the instance, so messages are handled on the main thread where the
     * service is constructed.
     */
    protected final Messenger messenger = new Messenger(new MessageHandler(this));
    public static class MessageHandler extends Handler {
        /**
         * Held weakly so that clients keeping the Messenger do not keep a destroyed service alive.
         */
        private WeakReference<Service_VoiceRecognition> service;
        MessageHandler(Service_VoiceRecognition service) { this.service = new WeakReference<>(service); }
        @Override
        public void handleMessage(Message msg) {
            Service_VoiceRecognition service = this.service.get();
            // Codes other than 1 to 3 are ignored. For codes 1 and 3, obj must be the language tag
            // string.
            switch(msg.what) {
                case 1:
                    service.startListening((String) msg.obj);
                    break;
                case 2:
                    service.stopListening();
                    break;
                case 3:
                    service.restartListening((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Broadcast on action "ir.sellario.cryptowake2.SERVICE_COMMAND" with extras COMMAND, VALUE_1 and
     * VALUE_2. Recognition events use COMMAND "VOICE-STATE", with the event name in VALUE_1.
     */
    private void sendCommand(String command, String value_1, String value_2) {
        Log.d(logTag,"Send_Command_To_ServiceAOD => Command:" + command + " Value1:" + value_1 + " Value2:" + value_2);
        Intent intent = new Intent("ir.sellario.cryptowake2.SERVICE_COMMAND");
        intent.putExtra("COMMAND", command);
        intent.putExtra("VALUE_1", value_1);
        intent.putExtra("VALUE_2", value_2);
        sendBroadcast(intent);
    }

    public void restartListening(String lang) {
        // Stop comes first because startListening does nothing while the listening flag is still
        // set.
        stopListening();
        startListening(lang);
    }

    public boolean startListening(String lang) {
        // The language goes into the intent even when the start below is skipped, so it takes
        // effect on the next start.
        setLanguage(lang);
        Log.d(logTag, "Starting Listener..");
        boolean started = false;
        // If the service is already listening, this returns false and leaves the recognizer alone.
        if (!listening) {
            try {
                speechRecognizer.startListening(recognizerIntent);
                started = true;
            } catch (Exception e) {
                Log.e("VOICE", String.valueOf(e.getMessage()));
                // A failed start is reported in the same form as a recognizer error, so receivers
                // handle both through onError.
                sendCommand("VOICE-STATE","onError","90");
            }
            listening = started;
        }
        return started;
    }

    public boolean stopListening() {
        Log.d(logTag, "Stopping Listener..");
        boolean success = true;
        try {
            speechRecognizer.cancel();
        } catch (Exception e) {
            Log.e("VOICE", String.valueOf(e.getMessage()));
            success = false;
        }
        // Cleared even when cancel threw, so a stale flag never blocks a later start.
        listening = false;
        return success;
    }

    public void setLanguage(String lang) {
        language = lang;
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d(logTag, "onBeginningOfSpeech..");
        // When the mute-beep setting is on, applies the notificationMuted and systemMuted fields,
        // both declared false here, to the notification and system streams.
        if (SettingsStore.assistantMuteBeep) {
            AudioManager manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            manager.setStreamMute(AudioManager.STREAM_NOTIFICATION, notificationMuted);
            manager.setStreamMute(AudioManager.STREAM_SYSTEM, systemMuted);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(logTag, "onBind");
        // Clients reach the service only through this Messenger.
        return messenger.getBinder();
    }
    @Override
    public void onBufferReceived(byte[] bytes) {
        Log.d(logTag, "onBufferReceived..");
        sendCommand("VOICE-STATE","onBufferReceived",String.valueOf(bytes));
    }
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // A null search mode is written back to the shared store as FREE_FORM; any value other
        // than FREE_FORM or WEB_SEARCH leaves the language-model extra unset.
        if(SettingsStore.assistantSearchMode == null)SettingsStore.assistantSearchMode = "FREE_FORM";
        if(SettingsStore.assistantSearchMode.equals("FREE_FORM"))recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if(SettingsStore.assistantSearchMode.equals("WEB_SEARCH"))recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speechRecognizer != null) speechRecognizer.destroy();
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(logTag, "END OF SPEECH");
        sendCommand("VOICE-STATE","onEndOfSpeech","");
        // Clearing the flag lets the next startListening go ahead without a stop first.
        listening = false;
    }
    @Override
    public void onError(int i) {
        Log.d(logTag, "ERROR:" + i);
        // Same reason as in onEndOfSpeech: after an error, a new start must not be blocked.
        listening = false;
        sendCommand("VOICE-STATE","onError", String.valueOf(i));
    }
    @Override
    public void onEvent(int i, Bundle bundle) {
        Log.d(logTag, "EVENT:" + i);
        sendCommand("VOICE-STATE","onEvent", String.valueOf(i));
    }
    @Override
    public void onPartialResults(Bundle bundle) {
        ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (results == null || results.isEmpty()) return;
        // Sends only the last entry of the partial list.
        String str = results.get(results.size() - 1);
        Log.d(logTag,"PARTIAL RESULT: " + str);

        sendCommand("VOICE-STATE","onPartialResults", str);
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        Log.d(logTag, "onReadyForSpeech..");
        sendCommand("VOICE-STATE","onReadyForSpeech", language);

    }
    @Override
    public void onResults(Bundle bundle) {
        ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first candidate of up to ten is sent on.
        String str = results.get(0);
        Log.d(logTag,"RESULT: " + str);
        sendCommand("VOICE-STATE","onResults", str);
    }

    @Override
    public void onRmsChanged(float v) {
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { return START_REDELIVER_INTENT; }
}
