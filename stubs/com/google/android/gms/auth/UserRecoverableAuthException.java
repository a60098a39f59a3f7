// Stand-in for Google Play services' UserRecoverableAuthException: an auth failure the user can fix by
// going through the Activity its Intent starts.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** A copy of the Intent that lets the user recover, or null when there is none. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
