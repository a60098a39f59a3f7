// Stand-in for Firebase Auth's FirebaseAuth: signs in with a Google ID token (a JWT from accounts.google.com,
// not expired), keeping the user in memory.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Succeeds when the credential is Google's and its ID token is a JWT issued by accounts.google.com
     * with a subject and an exp still in the future; fails with IllegalArgumentException otherwise
     * (a credential with only an access token cannot be checked here and fails too).
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("credential");
        }
        if (!GoogleAuthProvider.PROVIDER_ID.equals(credential.getProvider())) {
            return Task.forException(new IllegalArgumentException("unsupported provider " + credential.getProvider()));
        }
        String idToken = credential.getIdToken();
        // Firebase also accepts a Google credential with only an access token; here that fails.
        if (idToken == null) {
            return Task.forException(new IllegalArgumentException("the credential carries no ID token"));
        }
        JSONObject claims;
        try {
            String[] parts = idToken.split("\\.", -1);
            if (parts.length != 3) {
                return Task.forException(new IllegalArgumentException("the ID token is not a JWT"));
            }
            // Only the payload is read, with no signature or audience check. Firebase's server
            // verifies both.
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return Task.forException(new IllegalArgumentException("malformed ID token", e));
        }
        String issuer = claims.optString("iss", "");
        if (!issuer.equals("https://accounts.google.com") && !issuer.equals("accounts.google.com")) {
            return Task.forException(new IllegalArgumentException("ID token issuer is " + issuer));
        }
        String subject = claims.optString("sub", "");
        if (subject.isEmpty()) {
            return Task.forException(new IllegalArgumentException("ID token has no subject"));
        }
        long exp = claims.optLong("exp", 0);
        if (exp * 1000 <= System.currentTimeMillis()) {
            return Task.forException(new IllegalArgumentException("ID token has expired"));
        }
        String email = claims.has("email") ? claims.optString("email", null) : null;
        // The user is kept only in memory and is lost when the process ends, while Firebase
        // persists it across restarts.
        currentUser = new FirebaseUser(uidFor(subject), email);
        return Task.forResult(new AuthResult(currentUser));
    }

    /** Forgets the signed-in user. */
    public synchronized void signOut() {
        currentUser = null;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** A 28-character Firebase uid made from the Google subject. */
    private static String uidFor(String subject) {
        // The uid comes from the subject, so the same Google account always gets the same uid.
        // Firebase assigns its own uid instead.
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((GoogleAuthProvider.PROVIDER_ID + ":" + subject).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)
                    .replace('-', 'A').replace('_', 'B').substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
