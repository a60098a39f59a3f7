/*
 * Close-button handler for the landscape ending dialog; the manager dismisses the dialog, then
 * notifies the listener or finishes the activity.
 */
package com.igaworks.displayad.ending;

import android.view.View;

class LandscapeCloseListener implements View.OnClickListener {

    final EndingAdManager manager;

    LandscapeCloseListener(EndingAdManager endingadmanager) {
        manager = endingadmanager;
    }

    @Override
    public void onClick(View view) {
        manager.closeEndingAd();
    }
}
