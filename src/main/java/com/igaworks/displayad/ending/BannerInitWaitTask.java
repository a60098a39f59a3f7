/*
 * Runs on a background thread started by loadBanner. It polls every 200 ms until the ad ID is
 * ready, then calls loadBanner again for the same spot. Interrupts are ignored.
 */
package com.igaworks.displayad.ending;

import android.util.Log;

class BannerInitWaitTask implements Runnable {
	final BannerAd owner;
	private final String spotId;

	BannerInitWaitTask(BannerAd owner, String spot) {
		this.owner = owner;
		this.spotId = spot;
	}

	@Override
	public void run() {
		while (!QueryBuilderFactory.getInstance().isAdIdReady()) {
			Log.d(owner.logTag, "startBannerAd >> sdk initializing...");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {}
		}
		owner.loadBanner(spotId);
	}
}
