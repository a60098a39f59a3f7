// Stand-in for the Play billing helper's IabBroadcastReceiver: tells its listener when a PURCHASES_UPDATED broadcast arrives.
package com.android.vending.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver
{
    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Unlike the real class, which checks only the listener, this stub also filters intents.
        if (mListener == null || intent == null || !ACTION.equals(intent.getAction()))
        {
            return;
        }
        mListener.receivedBroadcast();
    }
}
