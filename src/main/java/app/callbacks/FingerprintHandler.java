/*
 * Passes fingerprint authentication results from FingerprintManager to an optional
 * FingerprintCallback, logging each one first. startListening creates a new CancellationSignal and
 * starts authentication only when USE_FINGERPRINT is granted. cancelListening cancels the most
 * recent signal. setCallback can be called at any time; results that arrive while no callback is
 * set are only logged.
 */
package app.callbacks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    // LOGS
    private final String TAG = "FingerprintHandler";

    private Context context;
    private FingerprintCallback callback;
    /**
     * Replaced on every startListening call, so cancelListening stops only the latest session; it
     * stays null until the first start.
     */
    private CancellationSignal cancellationSignal;

    // Constructor
    public FingerprintHandler(Context mContext) {
        context = mContext;
        // Results that arrive before setCallback is called are logged and then dropped.
        callback = null;
    }

    // FINGERPRINT
    public void cancelListening() {
        // Guards against a cancel that comes before any startListening call.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            Log.d(TAG, "FINGERPRINT))) Canceled fingerprint listener");
        }
    }

    public void setCallback(FingerprintCallback callback) { this.callback = callback; }

    public void startListening(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is created before the permission check, so after a denied start,
        // cancelListening cancels a signal that authenticate never received.
        cancellationSignal = new CancellationSignal();

        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT);
        // Without the permission this returns quietly: no callback method fires, so the caller
        // gets no result at all.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // This handler receives the results, with flags 0 and a null Handler.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Log.d(TAG, "FINGERPRINT))) Authentication error. "+ errString);
        // errMsgId is passed on unchanged so the callback can tell error kinds apart.
        if (callback != null) callback.onError(errMsgId, errString.toString());
    }

    @Override
    public void onAuthenticationFailed() {
        Log.d(TAG, "FINGERPRINT))) Authentication failed.");
        // Called for a finger that was read but not recognised; the platform keeps scanning after
        // this one.
        if (callback != null) callback.onFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Log.d(TAG, "FINGERPRINT))) Authentication help. "+ helpString);
        if (callback != null) callback.onHelp(helpMsgId, helpString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Log.d(TAG, "FINGERPRINT))) Authentication succeeded.");
        // Only the success path catches exceptions from the callback: a throw in onSucceeded is
        // printed and goes no further.
        try {
            if (callback != null) callback.onSucceeded();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the four outcomes as plain Strings and ints.
     */
    public interface FingerprintCallback {
        void onError(int errorCode, String error);
        void onFailed();
        void onHelp(int helpCode, String overlayHelp);
        void onSucceeded();
    }

}
