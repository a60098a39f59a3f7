/*
 * Handles the result of the advertising ID lookup that AdIdThread starts and stores the ID and
 * opt-out flag in the controller's CampaignQueryBuilder. Afterwards it marks the ID ready and
 * clears both the controller's initializing flag and the thread's pending flag.
 */
package com.igaworks.displayad.ending;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.displayad.common.AdLog;

class AdIdCallback implements AdvertisingIdClient.ADIDCallbackListener {
	final AdIdThread thread;

	AdIdCallback(AdIdThread adIdThread) {
		thread = adIdThread;
	}

	@Override
	public void onResult(AdvertisingIdClient.AdInfo adInfo) {
		AdLog.log(QueryBuilderFactory.logTag, "AdInfo onResult, adInfo : " + adInfo, Log.VERBOSE,
				false);

		if (adInfo != null) {
			thread.controller.deviceParams.setAndroidAdvertisingId(adInfo
					.getId());
			// The device's limit-ad-tracking setting becomes the opt-out value sent with each
			// query.
			thread.controller.deviceParams.setOptOut(adInfo
					.isLimitAdTrackingEnabled());
		} else {
			// With no result, the ID saved in shared preferences is reused, or an empty string if
			// none was saved.
			try {
				SharedPreferences sp = thread.context.getSharedPreferences(
						"adpopcorn_parameter", Context.MODE_PRIVATE);
				String s_ADID = sp.getString("google_ad_id", "");
				thread.controller.deviceParams.setAndroidAdvertisingId(s_ADID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		thread.controller.setAdIdReady(true);

		thread.controller.initializing = false;
		// Clearing this makes the AdIdTimeoutTask scheduled by the thread do nothing.
		thread.adIdPending = false;
	}
}
