/*
 * Handles the fallback alert's negative button: it reports a decline to the event listener,
 * dismisses the alert, then requests ads again for the spot key it was built with.
 */
package com.igaworks.displayad.ending;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final EndingAdManager manager;
    private final String adSpotKey;

    RetryDialogListener(EndingAdManager endingadmanager, String spotKey) {
        manager = endingadmanager;
        adSpotKey = spotKey;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    	manager.notifyDeclined();
        dialoginterface.dismiss();
        manager.loadAds(adSpotKey);
    }
}
