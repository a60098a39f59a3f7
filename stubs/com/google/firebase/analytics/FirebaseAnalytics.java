// Stand-in for Firebase Analytics: one instance per application, with an app instance id made on first
// use, kept in SharedPreferences.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseAnalytics {
    /** SharedPreferences file and key of the instance id. */
    public static final String PREFS_NAME = "com.google.firebase.analytics";
    public static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    private static FirebaseAnalytics instance;

    private final Context appContext;

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
        SharedPreferences prefs = prefs();
        if (!prefs.contains(KEY_APP_INSTANCE_ID)) {
            prefs.edit().putString(KEY_APP_INSTANCE_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** The instance for context's application (a new one when the application changed). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
