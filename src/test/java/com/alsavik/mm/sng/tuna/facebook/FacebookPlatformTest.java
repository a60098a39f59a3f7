/*
 * Drives FacebookPlatform through a Tuna activity built by an ActivityController, so lifecycle
 * steps such as destroy can be replayed. Login tests call login(), take the activity-for-result
 * request Tuna recorded, run FacebookActivity with extras that describe the outcome, and feed its
 * result back into Tuna. They then read the native callbacks from JniLog and the token from the
 * Facebook SDK. Other tests cover photo sharing with and without the Facebook app, the hash-key
 * log written from the package signature, and the receiver for app-call result broadcasts.
 */
package com.alsavik.mm.sng.tuna.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alsavik.mm.sng.tuna.InstalledApps;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookBroadcastReceiver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import libtuna.JniLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Facebook as the native game drives it after Tuna started it: login, share, hash key, receiver. */
@RunWith(RobolectricTestRunner.class)
public class FacebookPlatformTest {
    private ActivityController<Tuna> game;
    private Tuna tuna;
    private FacebookPlatform facebook;

    @Before
    public void startTuna() {
        // The current token is held by a static SDK call, so it is reset before each test to keep
        // one test's login out of the next.
        AccessToken.setCurrentAccessToken(null);
        game = Robolectric.buildActivity(Tuna.class).setup();
        tuna = game.get();
        facebook = FacebookPlatform.getInstance();
        JniLog.clear();
    }

    /** Runs login() and answers the login screen it started with the stand-in FacebookActivity. */
    private void login(Intent extras) {
        facebook.login();
        ShadowActivity.IntentForResult request = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(FacebookPlatform.REQUEST_CODE_FACEBOOK_OPEN_FOR_READ, request.requestCode);
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(FacebookActivity.class,
                new Intent(request.intent).putExtras(extras)).create().get());
        // receiveResult hands Tuna.onActivityResult the original request code together with the
        // screen's result code and data.
        shadowOf(tuna).receiveResult(request.intent, screen.getResultCode(), screen.getResultIntent());
    }

    @Test
    public void loginWithTokenConnectsAndLogoutDropsIt() {
        login(new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token"));

        assertEquals(Arrays.asList("FacebookPlatform.jniOnConnect[]"), JniLog.calls());
        assertTrue(facebook.isLogined());
        assertEquals("fb-token", facebook.getAccessToken());
        // Login asks for exactly these read permissions, so any change to the requested set breaks
        // this equality.
        assertEquals(new HashSet<String>(Arrays.asList("public_profile", "email")),
                AccessToken.getCurrentAccessToken().getPermissions());
        facebook.logout();
        assertFalse(facebook.isLogined());
        // After logout the token getter returns an empty string, not null.
        assertEquals("", facebook.getAccessToken());
    }

    @Test
    public void loginAgainDropsTheOldTokenFirst() {
        login(new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "old"));
        facebook.login();
        // A second login clears the current token before it starts the next login screen.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(FacebookPlatform.REQUEST_CODE_FACEBOOK_OPEN_FOR_READ,
                shadowOf(tuna).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelledLoginFails() {
        login(new Intent());
        assertEquals(Arrays.asList("FacebookPlatform.jniOnConnectFailed[]"), JniLog.calls());
        assertFalse(facebook.isLogined());
    }

    @Test
    public void loginErrorFails() {
        login(new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "t")
                .putExtra(FacebookActivity.EXTRA_ERROR, "server down"));
        assertEquals(Arrays.asList("FacebookPlatform.jniOnConnectFailed[]"), JniLog.calls());
        assertEquals("", facebook.getAccessToken());
    }

    @Test
    public void destroyedTunaClearsTheContext() {
        AccessToken.setCurrentAccessToken(new AccessToken("kept", null));
        // After destroy, login and share calls start no activity, while the SDK token set above is
        // still readable.
        game.pause().stop().destroy();

        // isLogined reports false even though a token is still current.
        assertFalse(facebook.isLogined());
        facebook.login();
        facebook.postPhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertNull(shadowOf(tuna).getNextStartedActivity());
        assertEquals("kept", facebook.getAccessToken());
    }

    @Test
    public void postPhotoWithoutFacebookAppOnlyToasts() {
        facebook.actionPostPhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

        assertEquals("Please install Facebook.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tuna).getNextStartedActivity());
    }

    @Test
    public void postPhotoGoesToTheInstalledFacebookApp() throws Exception {
        // The app needs a launcher activity, not just a package entry, to count as installed.
        InstalledApps.installLauncher(tuna, "com.facebook.katana");

        facebook.actionPostPhoto(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

        assertNull(ShadowToast.getLatestToast());
        // The share intent is addressed to that package.
        assertEquals("com.facebook.katana", shadowOf(tuna).getNextStartedActivity().getPackage());
    }

    @Test
    public void generateHashKeyLogsTheSignatureSha1() {
        shadowOf(tuna.getPackageManager()).getInternalMutablePackageInfo(tuna.getPackageName()).signatures =
                new Signature[] {new Signature("abc0")};
        facebook.generateHashKey();
        // SHA-1 of the bytes 0xab 0xc0 in Base64 (openssl dgst -sha1 -binary | base64)
        assertEquals("6vE71j8+0bYI5gmAentllYxoGaY=\n", ShadowLog.getLogsForTag("HashKey:").get(0).msg);
    }

    @Test
    public void receiverHearsAppCallResults() {
        Intent call = new Intent("com.facebook.platform.AppCallResultBroadcast")
                .putExtra(FacebookBroadcastReceiver.EXTRA_APP_CALL_ID, "c1")
                .putExtra(FacebookBroadcastReceiver.EXTRA_ACTION, "share");
        tuna.sendBroadcast(call);
        // Same call id and action plus an error extra, which the receiver reports as a failure.
        tuna.sendBroadcast(new Intent(call).putExtra(FacebookBroadcastReceiver.EXTRA_ERROR, "x"));
        // Broadcasts are queued on the main looper; idling it delivers both in send order, which
        // gives the log order checked below.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HelloFacebook");
        assertEquals("Photo uploaded by call c1 succeeded.", logs.get(0).msg);
        assertEquals("Photo uploaded by call c1 failed.", logs.get(1).msg);
    }
}
