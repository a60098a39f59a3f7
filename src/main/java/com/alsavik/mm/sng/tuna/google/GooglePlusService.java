/*
 * Connects the app to Google Sign-In, Firebase Auth and Play Games as one shared instance and
 * reports outcomes to native code through jniOnConnected, jniOnConnectFailed and
 * jniOnResponseGetAccessToken. build must run first: it stores the Activity context, creates the
 * sign-in client that requests an ID token and email, and gets the FirebaseAuth instance, and the
 * other methods use these without checks. Login runs from logIn to the sign-in activity, then
 * onActivityResult with REQUEST_CODE_SIGN_IN, a silent sign-in, and firebaseAuthWithGoogle, which
 * ends in a connected or failed callback. Token requests pass a permission check and a silent
 * sign-in whose ID token goes to native code. Achievement and leaderboard calls need the stored
 * account and do nothing without it.
 */
package com.alsavik.mm.sng.tuna.google;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

public class GooglePlusService {
    /**
     * Request codes used with startActivityForResult in this class and dispatched in
     * onActivityResult, which the host Activity must call.
     */
    public static final int REQUEST_CODE_SIGN_IN = 1;
    public static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    public static final int REQUEST_CODE_REFRESH_AUTH = 3;
    public static final int REQUEST_ACHIEVEMENTS = 401;
    public static final int REQUEST_LEADERBOARD = 402;
    /**
     * getId and getAccountName read the current user of this instance and fall back to empty
     * strings without one.
     */
    private FirebaseAuth mAuth;

    /**
     * Set by getInstance after the constructor has reset it to null.
     */
    static GooglePlusService googlePlusService = null;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Account used by every Play Games call; connect, the sign-in result and the token request set
     * it, and logOut clears it.
     */
    private GoogleSignInAccount mGoogleSignInAccount;
    /**
     * Must be an Activity, since results and task listeners are attached by casting it.
     */
    private Context context = null;

    public GooglePlusService() {
        googlePlusService = null;
    }

    public static GooglePlusService getInstance(){
        if(googlePlusService == null)
            googlePlusService = new GooglePlusService();

        return googlePlusService;
    }

    public void onStart(){
        connect();
    }

    public void onStop(){
        disconnect();
    }

    public void build(Context context) {
        this.context = context;

        // Requesting the ID token with the web client ID from resources is what lets
        // acct.getIdToken supply a token for Firebase and for jniOnResponseGetAccessToken.
        mGoogleSignInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build());

        mAuth = FirebaseAuth.getInstance();
    }

    public void connect() {
        // Only an account already cached on the device counts; otherwise nothing happens and no
        // failure is reported, so a first login needs logIn.
        if (isConnected()) {
            mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            jniOnConnected();
        }
    }

    public void logIn() {
        // An existing session is revoked, signed out and cleared from Firebase first, so the
        // sign-in intent starts without the old account.
        if(isConnected())
            logOut();

        // The result comes back through onActivityResult under REQUEST_CODE_SIGN_IN.
        Intent signInIntent =  mGoogleSignInClient.getSignInIntent();
        ((Activity)context).startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    public void logOut() {
        // The local account is cleared first so Play Games calls stop at once; revokeAccess and
        // signOut return tasks whose results are not awaited.
        mGoogleSignInAccount = null;
        mGoogleSignInClient.revokeAccess();
        mGoogleSignInClient.signOut();
        mAuth.signOut();
    }

    public void disconnect(){
    }

    public boolean isConnecting() {
        // Gives the same answer as isConnected; there is no separate in-progress state.
        return isConnected();
    }

    public boolean isConnected() {
        // Reads the cached Google account, not the Firebase user, so this can be true while getId
        // still returns an empty string.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return false;
        } else {
            return true;
        }
    }

    public String getId() {
        // Empty string when build has not run or no Firebase user is signed in.
        return ( ( mAuth != null ) && (mAuth.getCurrentUser() != null) ) ?  mAuth.getCurrentUser().getUid() : "";
    }

    public String getAccountName() {
        return ( ( mAuth != null ) && (mAuth.getCurrentUser() != null) ) ?  mAuth.getCurrentUser().getEmail() : "";
    }

    private void processRequestGetAccessToken() {
        // Silent sign-in reuses the cached account without UI; tying the listener to the Activity
        // drops it when the Activity stops.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener((Activity)context,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // Signed in successfully.
                            try {
                                // Stores the account so Play Games calls work, then sends its ID
                                // token to native code.
                                mGoogleSignInAccount = task.getResult(UserRecoverableAuthException.class);
                                String accessToken = mGoogleSignInAccount.getIdToken();
                                jniOnResponseGetAccessToken(accessToken);
                            } catch (final UserRecoverableAuthException e) {
                                // Recovery launches the intent carried by the exception and then
                                // logs out, so the next request starts with no stored account;
                                // native code gets no token callback on this path.
                                Log.e("Tuna", "GooglePlusService] processRequestGetAccessToken) Google sign in failed "
                                        + e.getMessage() + " // refresh");
                                ((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((Activity) context).startActivityForResult(e.getIntent(), REQUEST_CODE_REFRESH_AUTH);
                                        logOut();
                                    }
                                });
                            }
                        } else {
                            // On failure the full sign-in intent is launched instead, under the
                            // same refresh request code and followed by the same logout, again
                            // with no token callback.
                            Log.e("Tuna", "GooglePlusService] processRequestGetAccessToken) GoogleSignIn} failed");
                            ((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // refresh
                                    ((Activity) context).startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_REFRESH_AUTH);
                                    logOut();
                                }
                            });
                        }
                    }
                });
    }

    public void unlockAchievements(String achevementKey) {
        // Each Play Games method below returns silently without a stored account, so calls made
        // before sign-in are dropped, not queued.
        if(mGoogleSignInAccount == null)
            return;
        Games.getAchievementsClient(context, mGoogleSignInAccount)
                .unlock(achevementKey);
    }

    public void incrementAchievements(String achevementKey, int numSteps) {
        if(mGoogleSignInAccount == null)
            return;
        // increment adds to the current progress while setStepAchievements sets it; e.g. progress
        // 3 incremented by 2 becomes 5, and setting the steps to 4 makes it 4.
        Games.getAchievementsClient(context, mGoogleSignInAccount)
                .increment(achevementKey, numSteps);
    }

    public void setStepAchievements(String achevementKey, int step) {
        if(mGoogleSignInAccount == null)
            return;
        Games.getAchievementsClient(context, mGoogleSignInAccount)
                .setSteps(achevementKey, step);
    }

    public void submitScoreLeaderboard(String leaderboardKey, int score) {
        if(mGoogleSignInAccount == null)
            return;
        Games.getLeaderboardsClient(context, mGoogleSignInAccount)
                .submitScore(leaderboardKey, score);
    }

    public void showAchievements() {
        if(mGoogleSignInAccount == null)
            return;
        // The intent is fetched asynchronously and launched only on success; its return is logged
        // in onActivityResult under REQUEST_ACHIEVEMENTS.
        Games.getAchievementsClient(context, mGoogleSignInAccount)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ((Activity)context).startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                    }
                });
    }

    public void showAllLeaderboard() {
        if(mGoogleSignInAccount == null)
            return;
        // Both leaderboard viewers return under REQUEST_LEADERBOARD, so onActivityResult logs them
        // alike.
        Games.getLeaderboardsClient(context, mGoogleSignInAccount)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ((Activity)context).startActivityForResult(intent, REQUEST_LEADERBOARD);
                    }
                });
    }

    public void showLeaderboard(String leaderboardKey) {
        if(mGoogleSignInAccount == null)
            return;
        Games.getLeaderboardsClient(context, mGoogleSignInAccount)
                .getLeaderboardIntent(leaderboardKey)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ((Activity)context).startActivityForResult(intent, REQUEST_LEADERBOARD);
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String activity;

        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned data Intent is not read; the account is fetched again with a
                    // silent sign-in, and the outcome arrives in the listener below.
                    mGoogleSignInClient.silentSignIn().addOnCompleteListener((Activity)context,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        // The signed in account is stored in the task's result.
                                        try {
                                            // An ApiException from getResult lands in the catch
                                            // and is reported as a failed connection.
                                            mGoogleSignInAccount = task.getResult(ApiException.class);
                                            firebaseAuthWithGoogle( mGoogleSignInAccount );
                                        }
                                        catch(com.google.android.gms.common.api.ApiException e){
                                            Log.e("Tuna", "GooglePlusService] onActivityResult_onComplete) failure. " + e.getMessage());
                                            jniOnConnectFailed();
                                        }
                                    } else {
                                        // Sign in failed.
                                        String exception = String.valueOf(task.getException());

                                        Log.e("Tuna", "GooglePlusService] onActivityResult_onComplete) failed. " + exception);
                                        jniOnConnectFailed();
                                    }
                                }
                            });
                } else {
                    // A cancelled or failed sign-in activity, e.g. resultCode RESULT_CANCELED (0),
                    // is reported as a failed connection without a silent retry.
                    Log.e("Tuna", "GooglePlusService] onActivityResult) failed. requestCode: "
                            + requestCode + ", resultCode: " + resultCode);
                    jniOnConnectFailed();
                }
                break;

            case REQUEST_ACHIEVEMENTS:
            case REQUEST_LEADERBOARD:
                // Both viewer codes share one case; e.g. 402 relabels the log line as Leaderboard,
                // while 401 keeps Achievements.
                activity = "Achievements";
                if(requestCode == REQUEST_LEADERBOARD){
                    activity = "Leaderboard";
                }
                Log.i("Tuna", "GooglePlusService] onActivityResult) Show " + activity);
                break;

            case REQUEST_CODE_REFRESH_AUTH:
                // Shown when the activity launched by processRequestGetAccessToken returns,
                // whatever its result; the token request is not retried here.
                Toast.makeText(context, R.string.google_refresh_auth, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The Google ID token becomes a Firebase credential; no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Only a successful Firebase sign-in reports connected, so a Google account that Firebase
        // rejects still ends in jniOnConnectFailed.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity)context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            jniOnConnected();
                        } else {
                            // Sign in failed
                            Log.e("Tuna", "GooglePlusService] firebaseAuthWithGoogle_signInWithCredential) failure. "
                                    + task.getException());
                            jniOnConnectFailed();
                        }
                    }
                });
    }

    ////// permission Start
    public static final int REQUEST_CODE_CONTACTS_PERMISSION = 721;

    public void checkGetAccountPermission() {
        // Both GET_ACCOUNTS and READ_PHONE_STATE are checked; e.g. if only READ_PHONE_STATE is
        // missing, both are still requested together.
        int gap_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
        int phone_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (gap_permission != PackageManager.PERMISSION_GRANTED
                || phone_permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    (Activity)context,
                    new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE},
                    REQUEST_CODE_CONTACTS_PERMISSION
            );
        }
        else {
            // With both granted, the token request proceeds at once; otherwise it resumes only
            // through onRequestPermissionResult.
            processRequestGetAccessToken();
        }
    }

    /**
     * Starts the ID token flow; its result comes later through jniOnResponseGetAccessToken, or not
     * at all when permissions are denied.
     */
    public void requestGetAccessToken() {
        checkGetAccountPermission();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        switch ( requestCode ) {
            case REQUEST_CODE_CONTACTS_PERMISSION: {
                // Both must be granted for the method to run again; denying either ends the flow
                // with no callback to native code.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Rechecks through checkSelfPermission instead of calling
                    // processRequestGetAccessToken directly, so the token request always passes
                    // the same gate.
                    checkGetAccountPermission();
                }
                break;
            }
        }
    }
    ////// permission Finish

    ////////// jni native //////////
    public native void jniOnConnected();
    /**
     * jniOnConnected comes from connect or a successful Firebase sign-in; jniOnConnectFailed comes
     * from any failed step after the sign-in activity returns.
     */
    public native void jniOnConnectFailed();
    /**
     * Receives the value of getIdToken from processRequestGetAccessToken.
     */
    public native void jniOnResponseGetAccessToken(String access_token);

}
