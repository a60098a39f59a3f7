// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when the device
// has no Play services package.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    /** The ConnectionResult code, e.g. SERVICE_MISSING. */
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
