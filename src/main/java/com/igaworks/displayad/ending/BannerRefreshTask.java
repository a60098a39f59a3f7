/*
 * Refresh step posted by scheduleRefresh. While the banner runs, it either refetches the spot
 * config, restarting at index 0, or rotates to the next network.
 */
package com.igaworks.displayad.ending;

class BannerRefreshTask implements Runnable {
	final BannerAd owner;
	private final boolean fromServer;

	BannerRefreshTask(BannerAd owner, boolean s2s) {
		this.owner = owner;
		this.fromServer = s2s;
	}

	@Override
	public void run() {
		if (owner.isRunning) {
			if (fromServer) {
				owner.requester.requestCampaign(1, null, owner.spotId, owner);
				owner.adIndex = 0;
			} else {
				owner.rotateNetwork();
			}
		}
	}
}
