// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that turns a started
// MESSAGING_EVENT Intent into onMessageReceived and a NEW_TOKEN Intent into onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    /** Action of an incoming message; its extras make the RemoteMessage. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /** Action of a new registration token, given in EXTRA_TOKEN. */
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";
    /** Optional extra of a MESSAGING_EVENT; only "gcm" (or none) is a data message. */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String TAG = "FirebaseMessaging";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Handles the Intent on the calling thread, then stops for this startId. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This stub runs the handlers on the calling thread, while Firebase runs them on a
        // background thread.
        try {
            if (intent != null) {
                dispatch(intent);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void dispatch(Intent intent) {
        String action = intent.getAction();
        if (ACTION_NEW_TOKEN.equals(action)) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token == null || token.isEmpty()) {
                Log.w(TAG, "NEW_TOKEN without a token");
                return;
            }
            onNewToken(token);
        } else if (ACTION_MESSAGING_EVENT.equals(action)) {
            String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if (type != null && !type.equals("gcm")) {
                Log.i(TAG, "message of type " + type + " not delivered");
                return;
            }
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else {
            Log.w(TAG, "unknown action " + action);
        }
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
