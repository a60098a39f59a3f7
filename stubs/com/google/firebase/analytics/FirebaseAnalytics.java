// Stand-in for Firebase Analytics: one instance per application, with an app instance id made on first
// use; logged events are kept in SharedPreferences.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;
import java.util.UUID;

public final class FirebaseAnalytics {
    /** SharedPreferences file and keys: the instance id, the event count, and event.N.name / event.N.params. */
    public static final String PREFS_NAME = "com.google.firebase.analytics";
    public static final String KEY_APP_INSTANCE_ID = "app_instance_id";
    public static final String KEY_EVENT_COUNT = "event_count";

    private static final String TAG = "FirebaseAnalytics";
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

    /**
     * Keeps the event as event.N.name and event.N.params ("key=value" pairs sorted by key, joined by
     * '&'). A name that is not 1-40 letters, digits or '_' starting with a letter, or that starts with
     * firebase_, google_ or ga_, is dropped.
     */
    public void logEvent(String name, Bundle params) {
        if (!isValidName(name)) {
            Log.w(TAG, "event dropped, invalid name: " + name);
            return;
        }
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (String key : new TreeSet<String>(params.keySet())) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(key).append('=').append(String.valueOf(params.get(key)));
            }
        }
        synchronized (FirebaseAnalytics.class) {
            SharedPreferences prefs = prefs();
            int n = prefs.getInt(KEY_EVENT_COUNT, 0);
            prefs.edit()
                    .putString("event." + n + ".name", name)
                    .putString("event." + n + ".params", text.toString())
                    .putInt(KEY_EVENT_COUNT, n + 1)
                    .commit();
        }
    }

    private static boolean isValidName(String name) {
        if (name == null || name.isEmpty() || name.length() > 40 || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        if (name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
