/*
 * Receives Firebase Cloud Messaging callbacks. A new token is saved through GCMService. A data
 * message that arrives while the app is not in front wakes the screen briefly and becomes a
 * notification. Fields are read either from a JSON string stored under "type" or from flat keys,
 * and are passed on as a push type and a text to GCMService.generateNotification.
 */
package com.alsavik.mm.sng.tuna.google;

import android.app.ActivityManager;
import android.app.Application;
import android.os.PowerManager;

import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    private final String KEY_TYPE = "type";
    private final String KEY_PUSH_TYPE = "push_type";
    private final String KEY_MESSAGE = "message";

    @Override
    public void onNewToken(String token) {

        //write token
        GCMService gcmService = GCMService.getInstance();
        // Stores the token together with the current app version, so that getRegistrationId drops
        // it after an update.
        gcmService.storeRegistrationId(Tuna.APP_CONTEXT.getApplicationContext(), token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        Application application = getApplication();

        // No notification is shown while this app's activity is on top and its process is in the
        // foreground.
        if(isProcessRunning(application.getPackageName())) {
            return;
        }

        if (data.size() > 0) {
            //wake up!!
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = null;
            mWakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
            // The lock times out after 3000 ms, so it is released without an explicit release
            // call.
            mWakeLock.acquire(1000 * 3);

            int push_type = 0;
            String content = "";

            if (data.containsKey(KEY_TYPE)) {
                String type = data.get(KEY_TYPE);

                // Expects a JSON object string such as {"push_type":"8","message":"Sale"}, which
                // yields type 8 and the text "Sale". A value that is not an object throws from
                // getAsJsonObject.
                JsonElement jel = new JsonParser().parse(type);
                JsonObject jobj = jel.getAsJsonObject();

                if (jobj.has(KEY_PUSH_TYPE)) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value. A
                    // missing key leaves 0, which still posts a general notification with an empty
                    // title and text.
                    push_type = Integer.parseInt(jobj.get(KEY_PUSH_TYPE).getAsJsonPrimitive().getAsString());
                }

                if (jobj.has(KEY_MESSAGE)) {
                    content = jobj.get(KEY_MESSAGE).getAsJsonPrimitive().getAsString();
                }
            } else {
                if (data.containsKey(KEY_PUSH_TYPE)) {
                    push_type = Integer.parseInt(data.get(KEY_PUSH_TYPE));
                }
                if (data.containsKey(KEY_MESSAGE)) {
                    content = data.get(KEY_MESSAGE);
                }
            }
            GCMService gcmService = GCMService.getInstance();
            gcmService.generateNotification(application.getApplicationContext(), push_type, content);
        }
    }


    private boolean isProcessRunning(String name)
    {
        if (name == null) return false;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the first (most recent) task is checked, even though up to 3 are requested. It may be
        // this app's own task even in the background, so the process must also be in the foreground.
        List taskInfo = am.getRunningTasks(3);
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills processInfo with this process's importance, which the check below uses to require
        // the foreground state.
        ActivityManager.getMyMemoryState(processInfo);

        if (taskInfo.size() >0 && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) taskInfo.get(0);

            if ((runningTaskInfo.topActivity.getPackageName().equals(name) == true)) {
                return true;
            }
        }
        return false;
    }
}
