/*
 * Runs on its own thread to make sure the controller has an advertising ID. If the
 * CampaignQueryBuilder already holds a non-empty ID, it finishes at once; otherwise it asks the
 * device ID manager and lets AdIdCallback finish. In every case a one-second timer then runs
 * AdIdTimeoutTask, which marks the ID ready if adIdPending is still true by then.
 */
package com.igaworks.displayad.ending;

import android.content.Context;
import android.util.Log;

import com.igaworks.core.DeviceIDManger;
import com.igaworks.displayad.common.AdLog;

import java.util.Timer;

class AdIdThread extends Thread {
	final QueryBuilderFactory controller;
	Context context;
	/**
	 * True until the ID is settled; AdIdTimeoutTask reads it to decide whether to force
	 * completion.
	 */
	boolean adIdPending;

	public AdIdThread(QueryBuilderFactory controller, Context c) {
		this.controller = controller;
		context = c;
		adIdPending = true;
	}

	protected void onAdIdFinished() {
		AdLog.log(QueryBuilderFactory.logTag, "ADIDThread onPostExecute", Log.VERBOSE, false);
		controller.setAdIdReady(true);
		controller.initializing = false;
	}

	@Override
	public void run() {
		super.run();
		try {
			String s_ADID = controller.deviceParams.getAndroidAdvertisingId();

			if (s_ADID != null && s_ADID.length() >= 1) {
				controller.setAdIdReady(true);
				controller.initializing = false;
				adIdPending = false;

			} else {
				// AdvertisingeID 정보를 얻는다.

				DeviceIDManger.getInstance(context).getAndroidADID(context,
						new AdIdCallback(this));

			}
		} catch (Exception e) {
			// A failed lookup still ends initialization, so callers are not left waiting on
			// adIdReady.
			e.printStackTrace();
			controller.setAdIdReady(true);
			controller.initializing = false;
			adIdPending = false;

		}

		try {
			Timer timer = new Timer();
			timer.schedule(new AdIdTimeoutTask(this), 1000);
		} catch (Exception e) {
		}

	}
}
