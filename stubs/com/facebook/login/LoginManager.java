// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): starts FacebookActivity for result and
// turns its result into the current AccessToken and the callback's success, cancel or error.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Request code the login Activity is started with (0xface). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance = null;

    /** The callback registered last; told about a login Activity that cannot be started. */
    private FacebookCallback<LoginResult> lastCallback = null;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Results with LOGIN_REQUEST_CODE that reach callbackManager.onActivityResult go to callback.
     */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("callbackManager must not be null");
        }
        if (callback == null) {
            throw new FacebookException("callback must not be null");
        }
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliverResult(resultCode, data, callback);
            }
        });
        synchronized (this) {
            lastCallback = callback;
        }
    }

    /**
     * Starts FacebookActivity for result with the asked permissions in
     * FacebookActivity.EXTRA_PERMISSIONS. FacebookSdk.sdkInitialize must have run.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("FacebookSdk.sdkInitialize has not been called");
        }
        if (activity == null) {
            throw new FacebookException("activity must not be null");
        }
        Intent intent = new Intent(activity, FacebookActivity.class);
        ArrayList<String> asked = new ArrayList<String>();
        if (permissions != null) {
            asked.addAll(permissions);
        }
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, asked);
        try {
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // The SDK throws FacebookException when its login Activity cannot start; this stub
            // passes it to the last registered callback and throws only when there is none.
            FacebookException error = new FacebookException(
                    "Login Activity could not be started; is com.facebook.FacebookActivity declared?", e);
            FacebookCallback<LoginResult> callback;
            synchronized (this) {
                callback = lastCallback;
            }
            if (callback == null) {
                throw error;
            }
            callback.onError(error);
        }
    }

    public void logOut() {
        // The SDK's logOut also clears the current Profile; this stub clears only the token.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * An error extra wins; otherwise RESULT_CANCELED cancels, and RESULT_OK needs a token.
     */
    private void deliverResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = (data != null) ? data.getStringExtra(FacebookActivity.EXTRA_ERROR) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
            return;
        }
        String token = (data != null) ? data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN) : null;
        if (token == null || token.isEmpty()) {
            callback.onError(new FacebookException("Login result carries no access token"));
            return;
        }
        AccessToken accessToken = new AccessToken(token,
                data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
        // The SDK also sets the current Profile after a login; this stub sets only the token.
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
