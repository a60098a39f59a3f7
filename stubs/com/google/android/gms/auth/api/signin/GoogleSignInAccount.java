// Stand-in for Google Play services' GoogleSignInAccount: a device account (type com.google) signed in
// to this app, with a stable id and, when asked for, the e-mail and an unsigned JWT ID token.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class GoogleSignInAccount {
    static final String ACCOUNT_TYPE = "com.google";
    static final String ISSUER = "https://accounts.google.com";
    /** ID tokens are good for one hour from when they are issued. */
    static final long ID_TOKEN_LIFETIME_SECONDS = 3600;

    private static final String KEY_NAME = "account_name";
    private static final String KEY_TYPE = "account_type";
    private static final String KEY_ID = "id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ID_TOKEN = "id_token";

    private final String accountName;
    private final String accountType;
    private final String id;
    private final String email;
    private final String idToken;

    private GoogleSignInAccount(String accountName, String accountType, String id, String email, String idToken) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    /** Signs account in with options at nowMillis: computes its id, and e-mail / ID token as requested. */
    static GoogleSignInAccount issue(Account account, GoogleSignInOptions options, long nowMillis) {
        String id = subjectFor(account.name);
        String email = options.isEmailRequested() ? account.name : null;
        String idToken = null;
        if (options.getServerClientId() != null) {
            idToken = makeIdToken(id, email, options.getServerClientId(), nowMillis);
        }
        return new GoogleSignInAccount(account.name, account.type, id, email, idToken);
    }

    /** The numeric Google id of an account: 21 digits derived from its name. */
    static String subjectFor(String accountName) {
        // The real Google id is assigned by Google, not derived from the account name. Here the
        // same name in any letter case always gives the same id: a leading 1 followed by SHA-256
        // mod 10^20 padded to 20 digits.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(accountName.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            BigInteger n = new BigInteger(1, hash).mod(BigInteger.TEN.pow(20));
            return "1" + String.format(Locale.ROOT, "%020d", n);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String makeIdToken(String subject, String email, String audience, long nowMillis) {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "none");
            header.put("typ", "JWT");
            long now = nowMillis / 1000;
            JSONObject payload = new JSONObject();
            payload.put("iss", ISSUER);
            payload.put("aud", audience);
            payload.put("azp", audience);
            payload.put("sub", subject);
            if (email != null) {
                payload.put("email", email);
                payload.put("email_verified", true);
            }
            payload.put("iat", now);
            payload.put("exp", now + ID_TOKEN_LIFETIME_SECONDS);
            // The token is an unsigned JWT ("alg": "none") ending in an empty signature. The real
            // ID token is signed by Google, so a backend that checks signatures rejects this one.
            return base64Url(header.toString()) + "." + base64Url(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    void writeTo(SharedPreferences.Editor editor) {
        editor.putString(KEY_NAME, accountName)
                .putString(KEY_TYPE, accountType)
                .putString(KEY_ID, id)
                .putString(KEY_EMAIL, email)
                .putString(KEY_ID_TOKEN, idToken);
    }

    /** The account stored in prefs, or null when none is. */
    static GoogleSignInAccount readFrom(SharedPreferences prefs) {
        String name = prefs.getString(KEY_NAME, null);
        if (name == null) {
            return null;
        }
        return new GoogleSignInAccount(name, prefs.getString(KEY_TYPE, ACCOUNT_TYPE),
                prefs.getString(KEY_ID, null), prefs.getString(KEY_EMAIL, null),
                prefs.getString(KEY_ID_TOKEN, null));
    }

    /** The Google id (the ID token's subject). */
    public String getId() {
        return id;
    }

    /** The e-mail address, or null when requestEmail() was not asked for. */
    public String getEmail() {
        return email;
    }

    /** The ID token, or null when requestIdToken() was not asked for. */
    public String getIdToken() {
        return idToken;
    }

    public Account getAccount() {
        return new Account(accountName, accountType);
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + accountName + "}";
    }
}
