package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ir.sellario.cryptowake2.ServiceHost;

@RunWith(RobolectricTestRunner.class)
public class Service_FCMTest {

    private static List<String> logged() {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM_Service")) logged.add(item.msg);
        return logged;
    }

    @Test
    public void aPushMessageFromGooglePlayServicesIsLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Google Play services holds the permission the receiver asks of its sender
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // a high-priority message (foreground flag): the receiver starts the service rather than binding it
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "/topics/news").putExtra("price", "42")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", "BTC is up"));
        // the receiver and the service each hand the message to a thread of their own
        for (long end = System.currentTimeMillis() + 10000; logged().size() < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            ServiceHost.run();
            Thread.sleep(10);
        }
        assertTrue(logged().toString(), logged().contains("From: /topics/news"));
        assertTrue(logged().toString(), logged().contains("Message data payload: {price=42}"));
        assertTrue(logged().toString(), logged().contains("Message Notification Body: BTC is up"));
    }
}
