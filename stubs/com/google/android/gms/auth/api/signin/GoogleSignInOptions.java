// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (an ID token for a
// server client id, the e-mail address); carried to the account picker in its Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Holds what a sign-in requests (an ID-token audience and an e-mail flag), built by Builder and
 * passed through Intent extras; this stub's DEFAULT_SIGN_IN requests neither, unlike Play
 * services, whose default also requests the account id and profile.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";
    static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.REQUEST_EMAIL";

    private final String serverClientId;
    private final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    String getServerClientId() {
        return serverClientId;
    }

    boolean isEmailRequested() {
        return emailRequested;
    }

    void writeTo(Intent intent) {
        if (serverClientId != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId);
        }
        intent.putExtra(EXTRA_REQUEST_EMAIL, emailRequested);
    }

    static GoogleSignInOptions readFrom(Intent intent) {
        return new GoogleSignInOptions(intent.getStringExtra(EXTRA_SERVER_CLIENT_ID),
                intent.getBooleanExtra(EXTRA_REQUEST_EMAIL, false));
    }

    public static final class Builder {
        private String serverClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.emailRequested = options.emailRequested;
        }

        /** Asks for an ID token whose audience is serverClientId. */
        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("serverClientId must not be empty");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
