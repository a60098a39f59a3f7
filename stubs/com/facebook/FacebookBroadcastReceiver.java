// Stand-in for the Facebook SDK's FacebookBroadcastReceiver (com.facebook): turns an app-call broadcast
// into onSuccessfulAppCall or onFailedAppCall.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookBroadcastReceiver extends BroadcastReceiver {

    /** String: id of the app call that finished (required). */
    public static final String EXTRA_APP_CALL_ID = "com.facebook.FacebookBroadcastReceiver.APP_CALL_ID";
    /** String: the action of the app call (required). */
    public static final String EXTRA_ACTION = "com.facebook.FacebookBroadcastReceiver.ACTION";
    /** Any value: present when the app call failed. */
    public static final String EXTRA_ERROR = "com.facebook.FacebookBroadcastReceiver.ERROR";

    /**
     * A broadcast without call id or action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String appCallId = intent.getStringExtra(EXTRA_APP_CALL_ID);
        String action = intent.getStringExtra(EXTRA_ACTION);
        if (appCallId == null || action == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (intent.hasExtra(EXTRA_ERROR)) {
            onFailedAppCall(appCallId, action, extras);
        } else {
            onSuccessfulAppCall(appCallId, action, extras);
        }
    }

    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
    }

    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
    }
}
