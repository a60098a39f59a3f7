/*
 * When the landscape ending dialog is cancelled, for example by the back key, tells the manager
 * the user declined and requests ads again for its spot key.
 */
package com.igaworks.displayad.ending;

import android.content.DialogInterface;

class LandscapeCancelListener implements DialogInterface.OnCancelListener {

    final EndingAdManager manager;
    private final String adSpotKey;

    LandscapeCancelListener(EndingAdManager endingadmanager, String spotKey) {
        manager = endingadmanager;
        adSpotKey = spotKey;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
    	manager.notifyDeclined();
        manager.loadAds(adSpotKey);
    }
}
