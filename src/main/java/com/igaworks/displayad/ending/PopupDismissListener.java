/*
 * Forwards a popup dialog's dismissal to PopupAdManager.OnPopupAdClosed, which passes it on to the
 * app listener if one is set.
 */
package com.igaworks.displayad.ending;

import android.content.DialogInterface;

class PopupDismissListener implements DialogInterface.OnDismissListener{
	final PopupAdManager manager;
	PopupDismissListener(PopupAdManager managerObj){
		manager = managerObj;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		manager.OnPopupAdClosed();		
	}
	
}
