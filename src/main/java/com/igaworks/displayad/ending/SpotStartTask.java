/*
 * Blocks a worker thread, checking the SDK readiness every 200 ms, then calls the owner's
 * showInterstitialAd with the stored spot key. That call therefore runs on this worker thread.
 */
package com.igaworks.displayad.ending;

import android.util.Log;

class SpotStartTask implements Runnable {
    final InterstitialAdManager owner;
    private final String spotKey;

    SpotStartTask(InterstitialAdManager owner, String spotKey) {

        this.owner = owner;
        this.spotKey = spotKey;

    }

    @Override
    public void run() {

        // Poll until the SDK finishes initializing
        while(!QueryBuilderFactory.getInstance().isSdkReady()) {
            Log.d(this.owner.logTag, "startBannerAd >> sdk initializing...");

            try {
                // Interruptions are swallowed and polling continues; the loop exits only when
                // isSdkReady returns true.
                Thread.sleep(200L);
            } catch (InterruptedException e) {}
        }

        this.owner.showInterstitialAd(this.spotKey);
    }
}
