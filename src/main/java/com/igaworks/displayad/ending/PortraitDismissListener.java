/*
 * Dismiss listener attached to the portrait ending dialog; it keeps the manager but does nothing
 * on dismissal.
 */
package com.igaworks.displayad.ending;

import android.content.DialogInterface;

class PortraitDismissListener implements DialogInterface.OnDismissListener {

    final EndingAdManager manager;

    PortraitDismissListener(EndingAdManager endingadmanager) {
        manager = endingadmanager;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {}
}
