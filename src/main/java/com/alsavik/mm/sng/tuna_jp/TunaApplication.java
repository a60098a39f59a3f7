/*
 * Sets up Fabric once per process, before any activity is created, with the Twitter kit (built
 * from the key and secret in string resources), Crashlytics and Answers. Extending
 * MultiDexApplication lets the app load classes from more than one dex file.
 */
package com.alsavik.mm.sng.tuna_jp;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class TunaApplication extends MultiDexApplication {
    @Override // android.support.multidex.MultiDexApplication, android.app.Application
    public void onCreate() {
        super.onCreate();
        String key = getString(R.string.twitter_key_token);
        String secret = getString(R.string.twitter_key_secret);
        TwitterAuthConfig configTwitter = new TwitterAuthConfig(key, secret);
        Fabric.with(new Fabric.Builder(this).kits(new Twitter(configTwitter), new Crashlytics(), new Answers()).debuggable(true).build());
    }

    @Override // android.app.Application
    public void onTerminate() {
        super.onTerminate();
    }
}
