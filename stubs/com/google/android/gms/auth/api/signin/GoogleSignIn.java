// Stand-in for Google Play services' GoogleSignIn: hands out sign-in clients, remembers the signed-in
// account in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    /** SharedPreferences file that holds the signed-in account. */
    public static final String PREFS_NAME = "com.google.android.gms.signin";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account remembered by the last sign-in, or null after signOut()/revokeAccess() or before any. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.readFrom(prefs(context));
    }

    static void remember(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = prefs(context).edit().clear();
        account.writeTo(editor);
        editor.commit();
    }

    static void forget(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
