/*
 * Wraps the Facebook SDK as one shared instance: startFaceBook initializes the SDK, creates the
 * callback manager and stores the Activity context, and login, token queries and photo sharing
 * depend on that setup. Login results reach the registered callback only after the host Activity
 * forwards its results to onActivityResult, and that callback reports to native code through
 * jniOnConnect or jniOnConnectFailed. Most public methods return early while context is null, so
 * calls before startFaceBook or after finishFaceBook do nothing. Photo sharing goes through
 * actionPostPhoto, which checks on the UI thread that a package is installed before opening the
 * share dialog.
 */
package com.alsavik.mm.sng.tuna.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alsavik.mm.sng.tuna.common.Common;
import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class FacebookPlatform {

    public static final int REQUEST_CODE_FACEBOOK_ACTIVE_SESSION = 129742;
    public static final int REQUEST_CODE_FACEBOOK_OPEN_FOR_READ = 64206;

    /**
     * getInstance creates this on its first call, without locking.
     */
    private static FacebookPlatform itsMe = null;

    private static final List<String> READ_PERMISSIONS = Arrays.asList(
            "public_profile", "email");
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList(
            "publish_actions");

    /**
     * Must be an Activity, because several methods cast it to Activity.
     */
    private Context context = null;
    /**
     * Stays null until startFaceBook runs, and onActivityResult uses it without a check, so
     * startFaceBook must run first.
     */
    CallbackManager callbackManager = null;

    public FacebookPlatform() {
        super();
    }

    public static FacebookPlatform getInstance() {
        if(itsMe == null) {
            itsMe = new FacebookPlatform();
        }
        return itsMe;
    }

    public void onResume(Context context) {
        if(context == null)
            return;

        // Casts to Activity to reach the Application for app-event logging, so a non-Activity
        // context throws ClassCastException.
        AppEventsLogger.activateApp(((Activity) context).getApplication());
    }

    public void onPause(Context context) {}


    public void startFaceBook(Context context, Bundle savedInstanceState) {
        if(context == null)
            return;

        // The SDK is initialized before the callback manager and login callback are created and
        // registered.
        FacebookSdk.sdkInitialize(context.getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        // Registered on the shared LoginManager; cancel and error both reach native code as the
        // same failure.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        jniOnConnect();
                    }

                    @Override
                    public void onCancel() {
                        jniOnConnectFailed();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        jniOnConnectFailed();
                    }
                });

        // The context is stored last, so the null guards in the other methods keep them inactive
        // until setup has finished.
        this.context = context;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void finishFaceBook() {
        // Only clears the context; the SDK token and callback manager remain, but every guarded
        // method becomes a no-op.
        context = null;
    }

    public void login() {
        if(context == null)
            return;

        // Any existing token is dropped first, so each call starts a fresh login with the read
        // permissions.
        if(isLogined()) {
            logout();
        }

        LoginManager.getInstance().logInWithReadPermissions((Activity) context,
                READ_PERMISSIONS);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public boolean isLogined() {
        // Reports false while context is null, even if the SDK still holds a token; otherwise true
        // whenever a current access token exists.
        if(context == null)
            return false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null) ? true : false;
    }

    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns an empty string, not null, when there is no current token.
        return (accessToken != null) ? accessToken.getToken() : "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is handed to the callback manager, which picks out the SDK's own
        // results; the login callback from startFaceBook fires from here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void postPhoto(Bitmap bitmap) {
        if(context == null)
            return;

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // The share dialog needs an Activity, so context is cast; the bitmap is shared as a single
        // photo.
        ShareDialog dialog = new ShareDialog((Activity) context);
        dialog.show(content);
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    public void generateHashKey() {
        if(context == null)
            return;

        // Logs one Base64 SHA digest per signing certificate of the named package under the tag
        // HashKey:; any exception, such as an unknown package, ends the method without output.
        try {
            PackageInfo info = ((Activity) context).getPackageManager().getPackageInfo(
                    "com.alsavik.mm.sng.tuna_jp",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("HashKey:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
        }
    }

    /**
     * The install check runs on the UI thread: without the app it only shows a toast, else it
     * posts the photo.
     */
    public void actionPostPhoto(final Bitmap bitmap) {
        if(context == null)
            return;

        ((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The package name to look for comes from a string resource, and the toast is
                // shown through Tuna.APP_CONTEXT rather than the stored context.
                if (!Common.isPackageInstalled(
                        context, context.getString(R.string.facebook_package_text))) {
                    Toast.makeText(Tuna.APP_CONTEXT, R.string.facebook_need_install, Toast.LENGTH_SHORT).show();
                } else {
                    postPhoto(bitmap);
                }
            }
        });
    }


    ////////// jni native //////////
    public native void jniOnConnect();
    /**
     * Native counterpart for cancelled or failed logins, paired with jniOnConnect for successful
     * ones.
     */
    public native void jniOnConnectFailed();

    void logPurchase(String purchaseString , String purchaseType , double price)
    {
        return;
    }
}
