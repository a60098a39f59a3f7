/*
 * Handles the fallback alert's positive button: it dismisses the alert, then asks the manager to
 * close the ending ad.
 */
package com.igaworks.displayad.ending;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

    final EndingAdManager manager;

    CloseDialogListener(EndingAdManager endingadmanager) {
        manager = endingadmanager;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        manager.closeEndingAd();
    }
}
