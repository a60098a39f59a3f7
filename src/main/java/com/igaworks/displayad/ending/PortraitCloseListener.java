/*
 * Close-button handler for the portrait ending dialog; the manager dismisses the dialog, then
 * notifies the listener or finishes the activity.
 */
package com.igaworks.displayad.ending;

import android.view.View;

class PortraitCloseListener implements View.OnClickListener {

    final EndingAdManager manager;

    PortraitCloseListener(EndingAdManager endingadmanager) {
        manager = endingadmanager;
    }

    @Override
    public void onClick(View view) {
        manager.closeEndingAd();
    }
}
