/*
 * Dismiss listener attached to the landscape ending dialog; it keeps the manager but does nothing
 * on dismissal.
 */
package com.igaworks.displayad.ending;

import android.content.DialogInterface;

class LandscapeDismissListener implements DialogInterface.OnDismissListener {

    final EndingAdManager manager;

    LandscapeDismissListener(EndingAdManager endingadmanager) {
        manager = endingadmanager;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {}
}
