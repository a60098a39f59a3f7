/*
 * Tests GooglePlusService with Google Play services installed and one Google account added before
 * Tuna is built, so the service Tuna creates sees both. logIn() runs the sign-in flow by answering
 * the started AccountPickerActivity. Results come back through Tuna.onActivityResult and
 * onRequestPermissionsResult, the same way the platform would deliver them. Tests cover the
 * connect and failure callbacks in JniLog, reconnecting on restart until logout, the permission
 * gate on the access-token request, and the Play Games achievement and leaderboard screens, whose
 * intents carry the recorded data.
 */
package com.alsavik.mm.sng.tuna.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Collections;

import libtuna.JniLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Google sign-in, access token and Play Games as the native game drives them after Tuna built the service. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusServiceTest {
    /**
     * Requested together in this order, and assertArrayEquals below checks the order too.
     */
    private static final String[] ACCOUNT_PERMISSIONS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE};
    private ActivityController<Tuna> game;
    private Tuna tuna;
    private GooglePlusService google;

    @Before
    public void startTunaWithPlayServicesAndAnAccount() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        // installPackage gets a full ApplicationInfo so that code reading the package's enabled
        // flag finds it set.
        gms.applicationInfo.enabled = true;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(AccountManager.get(app)).addAccount(new Account("cat@example.com", "com.google"));
        // Clears the static singleton so Tuna builds a fresh service for this test's device state
        // instead of reusing one left by an earlier test.
        GooglePlusService.googlePlusService = null;
        game = Robolectric.buildActivity(Tuna.class).setup();
        tuna = game.get();
        google = GooglePlusService.getInstance();
        JniLog.clear();
    }

    /** logIn(), then the sign-in screen: pick the first account, or cancel. */
    private void logIn(boolean pick) {
        google.logIn();
        ShadowActivity.IntentForResult request = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(GooglePlusService.REQUEST_CODE_SIGN_IN, request.requestCode);
        AccountPickerActivity picker = Robolectric.buildActivity(AccountPickerActivity.class, request.intent).setup().get();
        if (pick) {
            ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        } else {
            // button2 is the platform id of a dialog's negative button, which the picker uses as
            // cancel.
            picker.findViewById(android.R.id.button2).performClick();
        }
        // The result is read from the picker after the click and handed to Tuna with the request
        // intent, so the request code matches.
        shadowOf(tuna).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void logInWithPickedAccountConnectsThroughFirebase() {
        logIn(true);

        assertEquals(Arrays.asList("GooglePlusService.jniOnConnected[]"), JniLog.calls());
        assertTrue(google.isConnected());
        assertEquals("cat@example.com", google.getAccountName());
        // Only the id's length, 28, is checked, not its content.
        assertEquals(28, google.getId().length());
    }

    @Test
    public void cancelledSignInFails() {
        logIn(false);
        assertEquals(Arrays.asList("GooglePlusService.jniOnConnectFailed[]"), JniLog.calls());
        assertFalse(google.isConnected());
    }

    @Test
    public void signInWithoutPlayServicesFails() {
        // Removing the package after Tuna has started shows that the check runs at sign-in, not
        // only at startup.
        shadowOf(tuna.getPackageManager()).removePackage("com.google.android.gms");
        logIn(true);
        assertEquals(Arrays.asList("GooglePlusService.jniOnConnectFailed[]"), JniLog.calls());
    }

    @Test
    public void startReconnectsTheRememberedAccountUntilLogOut() {
        logIn(true);
        JniLog.clear();
        // Stopping and starting again replays onStart, which reconnects the remembered account.
        game.pause().stop().start();
        assertEquals(Arrays.asList("GooglePlusService.jniOnConnected[]"), JniLog.calls());

        google.logOut();
        assertEquals("", google.getId());
        assertEquals("", google.getAccountName());
        JniLog.clear();
        // After logOut the same restart leaves the service disconnected and fires no callback, so
        // logout also forgets the remembered account.
        game.stop().start();
        assertFalse(google.isConnected());
        assertEquals(Collections.emptyList(), JniLog.calls());
    }

    @Test
    public void accessTokenAsksForAccountPermissionsThenSendsTheIdToken() {
        logIn(true);
        JniLog.clear();
        google.requestGetAccessToken();
        assertEquals(GooglePlusService.REQUEST_CODE_CONTACTS_PERMISSION, shadowOf(tuna).getLastRequestedPermission().requestCode);
        assertArrayEquals(ACCOUNT_PERMISSIONS, shadowOf(tuna).getLastRequestedPermission().requestedPermissions);

        // The shadow grant makes later permission checks pass, and the direct
        // onRequestPermissionsResult call delivers the answer Tuna would get from the dialog.
        shadowOf(tuna).grantPermissions(ACCOUNT_PERMISSIONS);
        tuna.onRequestPermissionsResult(GooglePlusService.REQUEST_CODE_CONTACTS_PERMISSION, ACCOUNT_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(1, JniLog.calls().size());
        // Exactly one callback, whose argument starts with the expected prefix; the rest of the
        // token varies and is not checked.
        assertTrue(JniLog.calls().get(0).startsWith("GooglePlusService.jniOnResponseGetAccessToken[eyJ"));
    }

    @Test
    public void deniedAccountOrPhonePermissionEndsTheTokenRequest() {
        google.requestGetAccessToken();
        ShadowActivity.PermissionsRequest asked = shadowOf(tuna).getLastRequestedPermission();
        tuna.onRequestPermissionsResult(GooglePlusService.REQUEST_CODE_CONTACTS_PERMISSION, ACCOUNT_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // assertSame shows that no new permission request was made: the last request is still the
        // one from requestGetAccessToken.
        assertSame(asked, shadowOf(tuna).getLastRequestedPermission());

        shadowOf(tuna).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        tuna.onRequestPermissionsResult(GooglePlusService.REQUEST_CODE_CONTACTS_PERMISSION, ACCOUNT_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(tuna).getLastRequestedPermission());
        assertEquals(Collections.emptyList(), JniLog.calls());
    }

    @Test
    public void accessTokenWithNobodySignedInRefreshesTheSignIn() {
        shadowOf(tuna).grantPermissions(ACCOUNT_PERMISSIONS);
        // The permissions are already granted, so no dialog appears and the missing sign-in leads
        // straight to the refresh screen.
        google.requestGetAccessToken();

        ShadowActivity.IntentForResult refresh = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(GooglePlusService.REQUEST_CODE_REFRESH_AUTH, refresh.requestCode);
        assertEquals(AccountPickerActivity.class.getName(), refresh.intent.getComponent().getClassName());
        // A cancelled refresh only shows the toast, and no token callback reaches the game.
        shadowOf(tuna).receiveResult(refresh.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Refreshing the Google sign-in.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), JniLog.calls());
    }

    @Test
    public void gamesDataIsKeptForTheAccountAndShown() {
        logIn(true);
        google.unlockAchievements("first_cat");
        google.incrementAchievements("ten_cats", 2);
        // Increments add up per achievement: 2 plus 3 gives the 5 expected below.
        google.incrementAchievements("ten_cats", 3);
        google.setStepAchievements("hunter", 4);
        // Setting 4 and then 1 leaves 4, so a lower step value does not replace a higher one.
        google.setStepAchievements("hunter", 1);
        google.submitScoreLeaderboard("best", 90);
        // In the same way the leaderboard keeps the best score, 90, over the later 70.
        google.submitScoreLeaderboard("best", 70);

        google.showAchievements();
        ShadowActivity.IntentForResult shown = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(GooglePlusService.REQUEST_ACHIEVEMENTS, shown.requestCode);
        assertArrayEquals(new String[] {"first_cat"}, shown.intent.getStringArrayExtra(Games.EXTRA_UNLOCKED_ACHIEVEMENTS));
        Bundle steps = shown.intent.getBundleExtra(Games.EXTRA_ACHIEVEMENT_STEPS);
        assertEquals(5, steps.getInt("ten_cats"));
        assertEquals(4, steps.getInt("hunter"));

        google.showLeaderboard("best");
        shown = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(GooglePlusService.REQUEST_LEADERBOARD, shown.requestCode);
        assertEquals("best", shown.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        assertEquals(90L, shown.intent.getBundleExtra(Games.EXTRA_LEADERBOARD_SCORES).getLong("best"));
        google.showAllLeaderboard();
        assertEquals(Games.ACTION_SHOW_LEADERBOARDS, shadowOf(tuna).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void gamesNeedASignedInAccount() {
        google.unlockAchievements("first_cat");
        google.showAchievements();
        google.showAllLeaderboard();
        // Without a signed-in account none of these calls starts an activity.
        assertNull(shadowOf(tuna).getNextStartedActivityForResult());
    }
}
