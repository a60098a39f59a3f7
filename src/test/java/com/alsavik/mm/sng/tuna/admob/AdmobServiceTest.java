/*
 * Checks AdmobService in a Robolectric run after a Tuna activity is fully set up, reading the
 * native callbacks it fires from JniLog. Each test builds a fresh Tuna, takes the AdmobService
 * singleton and clears JniLog, so only calls made during the test are asserted. Video tests expect
 * a success callback followed by jniOnAdClosed, or one failure per slot when the shadow
 * ConnectivityManager has no active network. Advertising id tests call getAdvertisingId off the
 * main thread through a FutureTask.
 */
package com.alsavik.mm.sng.tuna.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.unity3d.ads.android.UnityAds;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import libtuna.JniLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rewarded videos and the advertising id as the game asks AdmobService for them once Tuna started it. */
@RunWith(RobolectricTestRunner.class)
public class AdmobServiceTest {
    private Tuna tuna;
    private AdmobService ads;

    @Before
    public void setUp() {
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
        ads = AdmobService.getInstance();
        // Cleared after setup so callbacks fired while Tuna starts do not show up in the expected
        // lists.
        JniLog.clear();
    }

    /** The game asks from its own thread; the id lookup blocks, so it may not run on the main thread. */
    private String advertisingIdFromGameThread() throws Exception {
        FutureTask<String> ask = new FutureTask<String>(ads::getAdvertisingId);
        new Thread(ask).start();
        // get() blocks the test thread until the lookup returns and rethrows any exception it
        // threw, wrapped in an ExecutionException.
        return ask.get();
    }

    @Test
    public void mainVideoLoadsShowsAndRewardsMain() {
        ads.showRewardedVideoMain();
        assertEquals(Arrays.asList("AdmobService.jniOnMainAdSuccess[]", "AdmobService.jniOnAdClosed[]"), JniLog.calls());
        // The ad library must have been handed the running Tuna as its current activity.
        assertSame(tuna, UnityAds.getCurrentActivity());
    }

    @Test
    public void huntingVideoLoadsShowsAndRewardsHunting() {
        ads.showRewardedVideoHunting();
        assertEquals(Arrays.asList("AdmobService.jniOnHuntingAdSuccess[]", "AdmobService.jniOnAdClosed[]"), JniLog.calls());
    }

    @Test
    public void withoutNetworkEachSlotReportsItsFailure() {
        shadowOf(tuna.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ads.showRewardedVideoMain();
        ads.showRewardedVideoHunting();
        assertEquals(Arrays.asList("AdmobService.jniOnMainAdFailed[]", "AdmobService.jniOnHuntingAdFailed[]"), JniLog.calls());
    }

    @Test
    public void advertisingIdIsTheDevicesWhenPlayServicesArePresent() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(tuna.getPackageManager()).installPackage(gms);
        String id = advertisingIdFromGameThread();
        // Round-tripping through UUID.fromString fails unless the id is a canonical UUID string,
        // and the second lookup must return that same id.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, advertisingIdFromGameThread());
    }

    @Test
    public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
        assertEquals("", advertisingIdFromGameThread());
    }
}
