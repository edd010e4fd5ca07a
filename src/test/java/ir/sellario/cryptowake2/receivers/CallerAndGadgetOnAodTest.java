package ir.sellario.cryptowake2.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;

/** Phone calls (ReceiverPhoneCall) and Gadgetbridge states (ReceiverGadgetBridge) on the AOD. */
@RunWith(RobolectricTestRunner.class)
public class CallerAndGadgetOnAodTest {

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15551234");
    }

    @Test
    public void ringingCallShowsTheNumberAndEndingItHidesIt() throws Exception {
        View aod = AodOverlay.start("CallerID_Enabled");
        assertFalse(AodOverlay.shows(aod, "+15551234"));

        AodOverlay.send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue(AodOverlay.shows(aod, "+15551234"));

        AodOverlay.send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(AodOverlay.shows(aod, "+15551234"));
    }

    @Test
    public void fellAsleepStateShowsOnTheAssistant() throws Exception {
        View aod = AodOverlay.start();
        AodOverlay.send(new Intent("nodomain.freeyourgadget.gadgetbridge.FellAsleep"));
        assertEquals("FellAsleep", ((TextView) aod.findViewById(R.id.assist_text_main)).getText().toString());
    }
}
