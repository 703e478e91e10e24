/*
 * Receives push callbacks as a Firebase messaging service. The title entry of each incoming
 * message's data goes to NotificationHelper together with the application context. Each new
 * registration token is stored through the PushTokenManager singleton.
 */
package com.quataren.poker.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.PushTokenManager;
import r3.NotificationHelper;

public class PushService extends FirebaseMessagingService {

    private static final String TAG = "PushService";

    private static final String MESSAGE_TYPE_DATA = "title";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "PushService::onMessageReceived");
        // Catching Throwable keeps a missing data entry or a handler failure from escaping the
        // callback; the error is only logged.
        try {
            String title = remoteMessage.getData().get(MESSAGE_TYPE_DATA);
            NotificationHelper.handlePushMessage(getApplicationContext(), title);
        } catch (Throwable tr) {
            Log.e(TAG, "PushService::onMessageReceived error", tr);
        }
    }

    @Override
    public void onNewToken(String token) {
        PushTokenManager.getInstance().setToken(token);
    }

}
