/*
 * Retry-button handler for the landscape dialog: it dismisses the manager's current dialog,
 * reports a decline, then requests ads again for its stored spot key.
 */
package com.igaworks.displayad.ending;

import android.view.View;

class LandscapeRetryListener implements View.OnClickListener {

    final EndingAdManager manager;
    private final String adSpotKey;

    LandscapeRetryListener(EndingAdManager endingadmanager, String spotKey) {
        manager = endingadmanager;
        adSpotKey = spotKey;
    }

    @Override
    public void onClick(View view) {
        manager.endingDialog.dismiss();
        manager.notifyDeclined();
        manager.loadAds(adSpotKey);
    }
}
