/*
 * Receives the Facebook SDK's broadcasts about finished app calls and only writes a debug log line
 * naming the call ID as a succeeded or failed photo upload; action and extras are ignored.
 */
package com.alsavik.mm.sng.tuna.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookBroadcastReceiver;

public class CustomFacebookBroadcastReceiver extends FacebookBroadcastReceiver {

    @Override
    protected void onSuccessfulAppCall(
            String appCallId,
            String action,
            Bundle extras) {
        Log.d("HelloFacebook", String.format("Photo uploaded by call " + appCallId + " succeeded."));
    }

    @Override
    protected void onFailedAppCall(
            String appCallId,
            String action,
            Bundle extras) {
        Log.d("HelloFacebook", String.format("Photo uploaded by call " + appCallId + " failed."));
    }
}
