// Stand-in for Google Play services' CommonStatusCodes: the ApiException status codes used here.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    /** No account is signed in (or the remembered one has left the device). */
    public static final int SIGN_IN_REQUIRED = 4;

    protected CommonStatusCodes() {
    }
}
