/*
 * Receives Firebase Cloud Messaging callbacks and only writes them to the debug log: the sender
 * and any data or notification payload of each incoming message, and each newly issued
 * registration token, with nothing stored or forwarded.
 */
package ir.sellario.cryptowake2.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class Service_FCM extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM_Service","From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM_Service","Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM_Service","Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The refreshed token is only written to the log here; nothing in this method keeps or
        // sends it.
        Log.d("FCM_Service","Refreshed token: " + token);
    }
}
