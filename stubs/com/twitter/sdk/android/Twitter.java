// Stand-in for the Twitter kit (com.twitter.sdk.android): the Fabric kit that holds the app's TwitterAuthConfig.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        if (authConfig == null) {
            throw new IllegalArgumentException("authConfig must not be null");
        }
        this.authConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
