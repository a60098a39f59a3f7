/*
 * Tests push handling end to end: the Play services check Tuna runs at start, the FCM token
 * GCMService hands to the game, and the notifications posted for messages from FCMService and from
 * the older GCM RECEIVE broadcast. Messages are delivered as service start commands. GCM ones are
 * broadcast first, so the receiver starts GCMIntentService under a wake lock that must be released
 * once handling ends. Tests set the shadow ActivityManager's tasks and processes to decide whether
 * the app counts as in front, which suppresses notifications.
 */
package com.alsavik.mm.sng.tuna.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Push: Play services check, token, and messages from FCM and from the legacy GCM broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String FCM_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    /**
     * Type payload for push type 8, which carries its own message text.
     */
    private static final String PUSH_HI = "{\"push_type\":8,\"message\":\"hi\"}";
    private Tuna tuna;
    private Application app;
    private GCMService gcm;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
        app = tuna.getApplication();
        gcm = GCMService.getInstance();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private static void fcm(Intent intent) {
        // startCommand delivers the intent to the service through onStartCommand.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    /** The task in front of the device, as ActivityManager.getRunningTasks reports it. */
    private void inFront(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private void assertPosted(String title, String text) {
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(0);
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void withoutPlayServicesTunaOffersTheResolutionDialog() {
        // No Play services package is installed by default, so Tuna's start has already shown the
        // dialog; the activity keeps running instead of finishing.
        assertEquals("Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(gcm.checkPlayServices());
        assertFalse(tuna.isFinishing());
    }

    @Test
    public void withPlayServicesTunaRegistersWithoutDialog() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Clears the dialog left by the first Tuna, built in setUp without Play services, before
        // building a second one.
        ShadowAlertDialog.reset();
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(gcm.checkPlayServices());
    }

    @Test
    public void tokenFromFcmIsTheGamesPushToken() {
        assertEquals("", gcm.getPushToken());
        fcm(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        assertEquals("tok-1", gcm.getPushToken());
    }

    @Test
    public void tokenOfAnOlderAppVersionIsStale() {
        fcm(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        // Raising the installed version code after the token was stored makes getPushToken return
        // an empty string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        assertEquals("", gcm.getPushToken());
    }

    @Test
    public void fcmMessagePostsTheNotificationOfItsPushType() {
        fcm(new Intent(FCM_MESSAGE).putExtra("type", "{\"push_type\":1}"));
        assertPosted(app.getString(R.string.push_title_table_done), app.getString(R.string.push_message_table_done));
    }

    @Test
    public void eventPushShowsItsOwnMessage() {
        // Push type and message also work as separate extras, without a type JSON.
        fcm(new Intent(FCM_MESSAGE).putExtra("push_type", "8").putExtra("message", "hi"));
        assertPosted(app.getString(R.string.app_name), "hi");
    }

    @Test
    public void unknownPushTypePostsEmptyTitleAndText() {
        fcm(new Intent(FCM_MESSAGE).putExtra("type", "{\"push_type\":99,\"message\":\"hi\"}"));
        // Push type 99 matches no known type; a notification is still posted, but with empty title
        // and text.
        assertPosted("", "");
    }

    @Test
    public void noNotificationWhileTheAppIsInFront() {
        inFront(new ComponentName(tuna, Tuna.class));
        fcm(new Intent(FCM_MESSAGE).putExtra("type", "{\"push_type\":1}"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void ownTaskOfAnAppInTheBackgroundStillGetsNotifications() {
        inFront(new ComponentName(tuna, Tuna.class));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process is marked cached, so the app counts as in the background even with Tuna's
        // task on top.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        fcm(new Intent(FCM_MESSAGE).putExtra("type", "{\"push_type\":1}"));
        assertPosted(app.getString(R.string.push_title_table_done), app.getString(R.string.push_message_table_done));
        handle(gcmBroadcast(new Intent().putExtra("type", PUSH_HI)));
        // assertPosted also checks for a count of one, so the GCM notification replaced the FCM
        // one instead of adding a second.
        assertPosted(app.getString(R.string.app_name), "hi");
    }

    @Test
    public void startingTunaClearsNotifications() {
        fcm(new Intent(FCM_MESSAGE).putExtra("type", "{\"push_type\":1}"));
        // Starting another Tuna cancels the notification posted before it.
        Robolectric.buildActivity(Tuna.class).setup();
        assertEquals(0, notifications.size());
    }

    /** The RECEIVE broadcast starts GCMIntentService under a wake lock; returns the service's Intent. */
    private Intent gcmBroadcast(Intent extras) {
        app.sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // Idling runs the receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        return started;
    }

    private static void handle(Intent intent) {
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) { // the service's worker thread too
            shadowOf(looper).idle();
        }
    }

    @Test
    public void gcmBroadcastWithNoTaskRunningReachesIntentServiceWhichNotifiesAndReleasesWakeLock() {
        handle(gcmBroadcast(new Intent().putExtra("type", PUSH_HI)));
        assertPosted(app.getString(R.string.app_name), "hi");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gcmMessageWithoutTypeStillNotifies() {
        handle(gcmBroadcast(new Intent().putExtra("message", "hi")));
        // Without a type the notification has empty title and text, even though a message was
        // sent.
        assertPosted("", "");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void gcmWhileTheAppIsInFrontOnlyReleasesWakeLock() {
        inFront(new ComponentName(tuna, Tuna.class));
        handle(gcmBroadcast(new Intent().putExtra("type", PUSH_HI)));
        assertEquals(0, notifications.size());
        // The wake lock is released even when no notification is posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
