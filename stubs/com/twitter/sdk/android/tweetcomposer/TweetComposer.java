// Stand-in for the Twitter kit's TweetComposer (com.twitter.sdk.android.tweetcomposer): Builder makes the
// ACTION_SEND Intent for a tweet (text + url, optional image), aimed at the Twitter app when installed, and starts it.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

public final class TweetComposer {

    public static final String TWITTER_PACKAGE = "com.twitter.android";

    private TweetComposer() {
    }

    public static class Builder {
        private static final String TAG = "TweetComposer";

        private final Context context;
        private String text;
        private Uri image;
        private URL url;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context must not be null");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null");
            }
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            if (image == null) {
                throw new IllegalArgumentException("image must not be null");
            }
            this.image = image;
            return this;
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null");
            }
            this.url = url;
            return this;
        }

        /**
         * ACTION_SEND with EXTRA_TEXT "text url" (when either is set), EXTRA_STREAM and type image/*
         * when an image is set, else type text/plain; package com.twitter.android when installed.
         */
        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            StringBuilder message = new StringBuilder();
            if (text != null) {
                message.append(text);
            }
            if (url != null) {
                if (message.length() > 0) {
                    message.append(' ');
                }
                message.append(url.toString());
            }
            if (message.length() > 0) {
                intent.putExtra(Intent.EXTRA_TEXT, message.toString());
            }
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            // Without the Twitter app, any ACTION_SEND handler may take this intent here, whereas
            // the Twitter kit returns a browser intent for its web tweet page.
            if (isTwitterInstalled()) {
                intent.setPackage(TWITTER_PACKAGE);
            }
            return intent;
        }

        /**
         * Starts createIntent(); from a non-Activity context in a new task. When no Activity takes
         * it, only a warning is logged.
         */
        public void show() {
            Intent intent = createIntent();
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No Activity can compose the tweet", e);
            }
        }

        private boolean isTwitterInstalled() {
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
