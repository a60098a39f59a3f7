/*
 * Background poll started by EndingAdManager.loadAds while the query-builder factory is
 * uninitialized; once it is ready, calls loadAds again, which then sends the requests.
 */
package com.igaworks.displayad.ending;

import android.util.Log;

class LoadAdTask implements Runnable {

    final EndingAdManager manager; private final String adSpotKey;

    LoadAdTask(EndingAdManager endingadmanager, String spotKey) {
        manager = endingadmanager;
        adSpotKey = spotKey;
    }

    @Override
    public void run() {
        // SDK 초기화가 끝날 때까지 대기한다
        while (!QueryBuilderFactory.getInstance().isInitialized()) {
            Log.d(manager.logTag, "startBannerAd >> sdk initializing...");
            try {
                // Interrupts are ignored, so polling continues every 200 ms.
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }
        manager.loadAds(adSpotKey);
    }
}
