// Stand-in for Google Play services' CommonStatusCodes: the ApiException status codes used here.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    /** No account is signed in (or the remembered one has left the device). */
    public static final int SIGN_IN_REQUIRED = 4;
    /** A result was missing (e.g. a null sign-in result Intent). */
    public static final int INTERNAL_ERROR = 8;

    protected CommonStatusCodes() {
    }
}
