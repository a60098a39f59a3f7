// Stand-in for Google Play services' GoogleSignInClient: the sign-in Intent opens the stand-in account
// picker; silent sign-in renews the remembered account while it is still on the device.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** An Intent to AccountPickerActivity carrying this client's options; start it for result. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(context, AccountPickerActivity.class);
        options.writeTo(intent);
        return intent;
    }

    /**
     * Succeeds with the remembered account, issued anew (fresh ID token) for this client's options.
     * Fails with ApiException: the ConnectionResult code when Play services are missing or disabled,
     * SIGN_IN_REQUIRED when nobody is signed in or the account has left the device.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (availability != ConnectionResult.SUCCESS) {
            return Task.forException(new ApiException(availability, "Google Play services not available"));
        }
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        if (last == null) {
            return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "no signed-in account"));
        }
        Account account = last.getAccount();
        if (!isOnDevice(account)) {
            GoogleSignIn.forget(context);
            return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "account " + account.name + " is no longer on the device"));
        }
        GoogleSignInAccount renewed = GoogleSignInAccount.issue(account, options, System.currentTimeMillis());
        GoogleSignIn.remember(context, renewed);
        // Here the task is already complete when returned, while the SDK's silentSignIn may return
        // one that is still pending and finish it later.
        return Task.forResult(renewed);
    }

    /** Forgets the remembered account. */
    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return Task.forResult(null);
    }

    /** Forgets the remembered account; fails with SIGN_IN_REQUIRED when nobody was signed in. */
    public Task<Void> revokeAccess() {
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "no signed-in account"));
        }
        GoogleSignIn.forget(context);
        return Task.forResult(null);
    }

    private boolean isOnDevice(Account account) {
        for (Account a : AccountManager.get(context).getAccountsByType(account.type)) {
            if (a.name.equals(account.name)) {
                return true;
            }
        }
        return false;
    }
}
