// Stand-in for Google Mobile Ads' RewardedVideoAd: loads only while the device has an active network
// connection; showing plays the whole ad through the listener and grants one reward.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";

    private Context context;
    private final String applicationId;
    private RewardedVideoAdListener listener;
    /** The ad unit of the loaded ad, null when none is loaded. */
    private String loadedAdUnitId;

    public RewardedVideoAd(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad for adUnitId and calls onRewardedVideoAdLoaded; calls onRewardedVideoAdFailedToLoad
     * with ERROR_CODE_INVALID_REQUEST (no app id, ad unit or request) or ERROR_CODE_NETWORK_ERROR (no
     * active, connected network) instead.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        if (applicationId == null || adUnitId == null || adUnitId.isEmpty() || request == null) {
            failed(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        if (!hasActiveNetwork()) {
            failed(AdRequest.ERROR_CODE_NETWORK_ERROR);
            return;
        }
        // Here the listener is called at once, before loadAd returns. The SDK loads in the
        // background and calls back later.
        loadedAdUnitId = adUnitId;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loadedAdUnitId != null;
    }

    /**
     * Plays the loaded ad: opened, started, completed, rewarded (type = the ad unit id, amount 1),
     * closed; the ad is used up. Does nothing when no ad is loaded.
     */
    public void show() {
        if (loadedAdUnitId == null) {
            Log.w(TAG, "show() called with no ad loaded");
            return;
        }
        final String adUnitId = loadedAdUnitId;
        loadedAdUnitId = null;
        if (listener == null) {
            return;
        }
        // All events fire in one go, before show() returns, and a reward is always granted. The
        // SDK fires them as the video plays and rewards only a watched one.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return adUnitId;
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        listener.onRewardedVideoAdClosed();
    }

    /** The activity is back; later loads check the network through it. A loaded ad stays loaded. */
    public void resume(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /** The activity goes to the background; a loaded ad stays loaded. */
    public void pause(Context context) {
    }

    private void failed(int errorCode) {
        Log.i(TAG, "load failed: " + errorCode);
        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    private boolean hasActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
