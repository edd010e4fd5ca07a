/*
 * Drives the AOD with broadcasts and checks what it displays. A ringing phone-state intent must
 * put the caller's number on the overlay, and a following idle state must take it off the same
 * view. When read-contacts permission is granted and a contacts provider is registered under the
 * contacts authority, the number is replaced by the contact's name. A sleep-state action string
 * must appear exactly as given in the assistant's main text. Each test opens its own overlay with
 * AodOverlay.start, naming the preferences it switches on, and feeds intents to it through
 * AodOverlay.send.
 */
package ir.sellario.cryptowake2.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;

/** Phone calls (ReceiverPhoneCall) and Gadgetbridge states (ReceiverGadgetBridge) on the AOD. */
@RunWith(RobolectricTestRunner.class)
public class CallerAndGadgetOnAodTest {

    /**
     * Every call carries the same incoming number whatever the state, so each test can look for
     * that one number on the overlay.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15551234");
    }

    @Test
    public void ringingCallShowsTheNumberAndEndingItHidesIt() throws Exception {
        // The number must be absent before any call, otherwise the later check would prove
        // nothing.
        View aod = AodOverlay.start("CallerID_Enabled");
        assertFalse(AodOverlay.shows(aod, "+15551234"));

        AodOverlay.send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(AodOverlay.shows(aod, "+15551234"));

        // IDLE after RINGING ends the call, and the number must vanish from the same overlay view
        // that showed it.
        AodOverlay.send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(AodOverlay.shows(aod, "+15551234"));
    }

    /** The phone's contacts, as ContactsContract.PhoneLookup answers: Jane Roe at +15551234. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the caller's projection, and the single row below
            // supplies two values, the name and then null, so the lookup is expected to ask for
            // exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the number used by phoneState finds a row; any other number gets an empty
            // cursor, which is how an unknown caller looks to the lookup.
            if (uri.getLastPathSegment().equals("+15551234")) cursor.addRow(new Object[]{"Jane Roe", null});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void withTheContactsPermissionACallerInTheContactsShowsByName() throws Exception {
        // The grant and the provider are both in place before the overlay starts, so they exist
        // when the ringing broadcast arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        View aod = AodOverlay.start("CallerID_Enabled");
        AodOverlay.send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(AodOverlay.shows(aod, "Jane Roe"));
    }

    @Test
    public void fellAsleepStateShowsOnTheAssistant() throws Exception {
        View aod = AodOverlay.start();
        AodOverlay.send(new Intent("nodomain.freeyourgadget.gadgetbridge.FellAsleep"));
        // The text must equal the last segment of the action string exactly.
        assertEquals("FellAsleep", ((TextView) aod.findViewById(R.id.assist_text_main)).getText().toString());
    }
}
