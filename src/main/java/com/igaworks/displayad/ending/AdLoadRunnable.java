/*
 * Defers an interstitial ad load. It captures a manager, context, spot key and listener, and its
 * run passes them unchanged to loadIgawAd, so the load happens on whatever thread runs it.
 */
package com.igaworks.displayad.ending;

import android.content.Context;

class AdLoadRunnable implements Runnable {
	final InterstitialAdManager adManager;
	AdLoadRunnable(InterstitialAdManager adManager, Context aContext, String aSpotKey, com.igaworks.displayad.interfaces.AdLoadListener aListener){
		this.adManager = adManager;
		context = aContext;
		spotKey = aSpotKey;
		listener = aListener;
	}
	private final com.igaworks.displayad.interfaces.AdLoadListener listener;
	private final String spotKey;
	private final Context context;
	@Override
	public void run() {
		adManager.loadIgawAd(context, spotKey, listener);
	}
}
