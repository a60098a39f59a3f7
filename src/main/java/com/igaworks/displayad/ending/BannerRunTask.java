/*
 * Shows the banner on the main thread after showBannerSpot posts it. It does nothing without a
 * container or while the banner is not running. With a mediation list it replaces the old adapter
 * with one for the network at adIndex and schedules the next refresh. With only direct ads it
 * shows an IGAW adapter; otherwise it hides the container and reports 5002.
 */
package com.igaworks.displayad.ending;

import android.view.View;

import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.DAErrorCode;

class BannerRunTask implements Runnable {
	final BannerAd owner;
	private final String spotId;

	BannerRunTask(BannerAd owner, String spot) {
		this.owner = owner;
		this.spotId = spot;
	}

	@SuppressWarnings({"deprecation", "ConstantConditions"})
	@Override
	public void run() {
		AdLog.log(owner.logTag, "runBanner()/isBannerRunning : " + owner.isRunning, 2, false);

		if (owner.bannerContainer == null) {
			return;
		}

		if (!owner.isRunning) {
			return;
		}

		if (owner.dataStore.hasMediations(spotId)) {

			// An index past the end, such as 3 in a three-item list, wraps back to the first
			// network.
			if (owner.adIndex >= owner.dataStore.getSpotConfig(spotId).getMediations().size()) {
				owner.adIndex = 0; // 순회
			}

			String networkName = owner.dataStore.getMediationName(owner.spotId, owner.adIndex);

			// The previous network is stopped before its views are removed, so it does not keep
			// running behind the new one.
			if (owner.networkAdapter != null) {
				owner.networkAdapter.stopBannerAd();
			}
			owner.bannerContainer.removeAllViews();
			owner.bannerContainer.removeAllViewsInLayout();
			AdLog.log(owner.logTag, "runBanner()/networkName : " + networkName, 2, false);

			// Server-to-server networks are handled by the IGAW adapter under the network name,
			// and no request tracking is sent for them. Other networks send tracking code 1 before
			// their view is built.
			if (owner.dataStore.isServerToServer(networkName, spotId)) {
				owner.networkAdapter = NetworkAdapterFactory.getBannerAdapter(
						"IGAW", networkName, spotId, owner.bannerContainer);
				if (owner.networkAdapter != null) {
					View v = owner.networkAdapter.makeBannerView(owner.context);
					if (v != null) {
						owner.bannerContainer.addView(v);
						owner.networkAdapter.startBannerAd(owner.context);

					}
				}
			} else {
				owner.networkAdapter = NetworkAdapterFactory.getBannerAdapter(
						networkName, "", spotId, owner.bannerContainer);
				if (owner.networkAdapter != null) {
					owner.sendTrackingEvent(networkName, true, BannerEventKind.REQEUST.ordinal());
					View v = owner.networkAdapter.makeBannerView(owner.context);
					if (v != null) {
						owner.bannerContainer.addView(v);
						owner.networkAdapter.startBannerAd(owner.context);
					}
				}
			}
			// The refresh timer is set only in this branch; direct-ad and no-ad spots are not
			// refreshed here.
			owner.scheduleRefresh();

		} else if (owner.dataStore.hasAds(spotId, "Banner")) {

			if (owner.networkAdapter != null) {
				owner.networkAdapter.stopBannerAd();
			}
			owner.bannerContainer.removeAllViews();
			owner.bannerContainer.removeAllViewsInLayout();
			owner.networkAdapter = NetworkAdapterFactory.getBannerAdapter(
					"IGAW", "IGAW", spotId, owner.bannerContainer);
			if (owner.networkAdapter != null) {
				View v = owner.networkAdapter.makeBannerView(owner.context);
				if (v != null) {
					owner.bannerContainer.addView(v);
					owner.networkAdapter.startBannerAd(owner.context);

				}
			}

		} else { // 광고 없는 경우 배너 숨김
			if (owner.bannerContainer != null) {
				owner.bannerContainer.setVisibility(View.GONE);
			}
			if (owner.listener != null){
				owner.listener.OnBannerAdReceiveFailed(new DAErrorCode(5002));
			}
		}
	}
}
