// Stand-in for Google Play services' GoogleSignIn: hands out sign-in clients, remembers the signed-in
// account in SharedPreferences and reads the account picker's result.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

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

    /**
     * The account in the account picker's result: a failed Task with ApiException INTERNAL_ERROR when
     * data is null, SIGN_IN_CANCELLED when it names no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(CommonStatusCodes.INTERNAL_ERROR, "no sign-in result"));
        }
        String name = data.getStringExtra(AccountPickerActivity.EXTRA_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED,
                    "no account was picked"));
        }
        Account account = new Account(name, GoogleSignInAccount.ACCOUNT_TYPE);
        return Task.forResult(GoogleSignInAccount.issue(account, GoogleSignInOptions.readFrom(data),
                System.currentTimeMillis()));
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
