/*
 * Implements the billing helper's broadcast listener by logging each received broadcast at debug
 * level and taking no other action.
 */
package com.alsavik.mm.sng.tuna.google;

import android.util.Log;

import com.android.vending.billing.util.IabBroadcastReceiver;

public class PaymentIabBroadcastListener implements IabBroadcastReceiver.IabBroadcastListener {

    static final String TAG = "IabBroadcatListener";

    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification.");
    }
}
