// Stand-in for the Facebook SDK's FacebookActivity (com.facebook): the login screen; it signs nobody in,
// it finishes at once with RESULT_OK and the token its Intent carries, else RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FacebookActivity extends Activity {

    /** ArrayList<String>: permissions asked for in the request; granted ones in the result. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.FacebookActivity.PERMISSIONS";
    /** String: the access token to sign in with (request) / that was signed in with (result). */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.FacebookActivity.ACCESS_TOKEN";
    /** String: an error message; its presence makes the login fail with FacebookException. */
    public static final String EXTRA_ERROR = "com.facebook.FacebookActivity.ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String error = (request != null) ? request.getStringExtra(EXTRA_ERROR) : null;
        String token = (request != null) ? request.getStringExtra(EXTRA_ACCESS_TOKEN) : null;

        if (error != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_ERROR, error);
            setResult(RESULT_CANCELED, result);
        } else if (token != null && !token.isEmpty()) {
            ArrayList<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
            Intent result = new Intent();
            result.putExtra(EXTRA_ACCESS_TOKEN, token);
            result.putStringArrayListExtra(EXTRA_PERMISSIONS,
                    (permissions != null) ? permissions : new ArrayList<String>());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
