// Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id (a UUID made
// once and kept in SharedPreferences), available only when Play services are.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    /** SharedPreferences file and keys holding the id and the user's limit-ad-tracking choice. */
    public static final String PREFS_NAME = "com.google.android.gms.ads.identifier";
    public static final String KEY_ID = "advertising_id";
    public static final String KEY_LIMIT_AD_TRACKING = "limit_ad_tracking";

    private AdvertisingIdClient() {
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Blocking; must not run on the main thread (IllegalStateException). Throws
     * GooglePlayServicesNotAvailableException when Play services are missing,
     * GooglePlayServicesRepairableException when they are disabled, IOException when the new id
     * cannot be stored.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SERVICE_MISSING) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesRepairableException(status, "Google Play services need repair (" + status + ")",
                    availability.getErrorResolutionIntent(context, status, null));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            // Kept in this app's own preferences, so each app gets a different id and clearing the
            // app's data makes a new one. The real advertising id is shared by all apps on the
            // device.
            id = UUID.randomUUID().toString();
            if (!prefs.edit().putString(KEY_ID, id).commit()) {
                throw new IOException("could not store the advertising id");
            }
        }
        return new Info(id, prefs.getBoolean(KEY_LIMIT_AD_TRACKING, false));
    }
}
