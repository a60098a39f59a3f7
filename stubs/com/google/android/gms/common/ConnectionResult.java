// Stand-in for Google Play services' ConnectionResult: the status codes GoogleApiAvailability answers with here.
package com.google.android.gms.common;

/**
 * The library also has codes such as SERVICE_VERSION_UPDATE_REQUIRED (2), which this stub never
 * reports.
 */
public class ConnectionResult {
    /** The Play services package is installed and enabled. */
    public static final int SUCCESS = 0;
    /** The device has no com.google.android.gms package (resolvable: install it). */
    public static final int SERVICE_MISSING = 1;
    /** The package is installed but disabled (resolvable: enable it in settings). */
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}
