// Stand-in for Google Mobile Ads' MobileAds: keeps the app id it is initialized with and creates
// rewarded video ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        if (applicationCode == null || applicationCode.isEmpty()) {
            throw new IllegalArgumentException("AdMob application id must not be empty");
        }
        applicationId = applicationCode;
    }

    /**
     * A new rewarded video ad bound to context and to the app id given to initialize() (null when it
     * was not called, and then every load fails as an invalid request).
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new instance on every call here, while the SDK hands out one shared instance.
        return new RewardedVideoAd(context, applicationId);
    }
}
