package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Service_FCMTest {

    @Test
    public void logsAMessageAndANewToken() {
        Service_FCM service = Robolectric.buildService(Service_FCM.class).create().get();
        Bundle message = new Bundle();
        message.putString("from", "/topics/news");
        message.putString("price", "42");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "BTC is up");

        service.onMessageReceived(new RemoteMessage(message));
        service.onNewToken("token-123");

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM_Service")) logged.add(item.msg);
        assertTrue(logged.toString(), logged.contains("From: /topics/news"));
        assertTrue(logged.toString(), logged.contains("Message data payload: {price=42}"));
        assertTrue(logged.toString(), logged.contains("Message Notification Body: BTC is up"));
        assertTrue(logged.toString(), logged.contains("Refreshed token: token-123"));
    }
}
