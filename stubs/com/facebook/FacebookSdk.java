// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): sdkInitialize remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext = null;

    private FacebookSdk() {
    }

    /**
     * Keeps the application context of the given context. A null context is refused.
     */
    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        // Unlike the real SDK, no app id is read.
        Context appContext = context.getApplicationContext();
        applicationContext = (appContext != null) ? appContext : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * The context kept by sdkInitialize; throws FacebookException before it has run.
     */
    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("FacebookSdk.sdkInitialize has not been called");
        }
        return applicationContext;
    }
}
