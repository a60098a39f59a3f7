/*
 * Each test starts from a Tuna activity that Robolectric has brought up to resumed, then checks
 * two things Widget is expected to do. It receives the activity and permission results that Tuna
 * forwards, which the tests read back from ShadowLog under the "Widget" and "WebViewWidget" tags.
 * It also opens its dialogs on the context it was given last. The dialog tests share assertDialog,
 * which inspects the most recent AlertDialog that Robolectric recorded.
 */
package com.alsavik.mm.sng.tuna.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The results Tuna routes to Widget / WebViewWidget, and Widget's dialogs on the current context. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Tuna tuna;

    @Before
    public void startTuna() {
        // setup() runs create, start, postCreate, resume and visible in turn, so whatever
        // Tuna.onCreate hands to Widget is already in place before every test.
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
    }

    private static List<String> logs(String tag) {
        // ShadowLog keeps every Log call made in the test; only the messages for the given tag are
        // kept, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void activityResults101And102ReachWidgetAnd301And302WebViewWidget() {
        // The codes are sent interleaved on purpose: each tag's list must hold only its own two
        // codes, in order, so a result sent to both targets, or to neither, fails. The -1 in the
        // expected text is the value of Activity.RESULT_OK.
        for (int code : new int[]{101, 301, 102, 302}) tuna.onActivityResult(code, Activity.RESULT_OK, null);
        assertEquals(List.of("onActivityResult requestCode : 101, resultCode : -1",
                "onActivityResult requestCode : 102, resultCode : -1"), logs("Widget"));
        assertEquals(List.of("onActivityResult requestCode : 301, resultCode : -1",
                "onActivityResult requestCode : 302, resultCode : -1"), logs("WebViewWidget"));
    }

    @Test
    public void permissionResult103ReachesWidget() {
        tuna.onRequestPermissionsResult(103, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The count of 1 in the expected message matches the one-element permissions array passed
        // in.
        assertEquals(List.of("onRequestPermissionsResult requestCode : 103, permissions : 1"), logs("Widget"));
    }

    @Test
    public void purchaseErrorDialogShowsOnTuna() {
        // The dialog is expected on tuna because the Tuna.onCreate run in startTuna gave Widget
        // that activity as its context, the same handover StartTest checks.
        Widget.getInstance().showPurchaseErrorDialog(R.string.payment_error_msg);
        assertDialog(tuna, tuna.getString(R.string.payment_error_msg));
    }

    @Test
    public void twitterInstallDialogShowsOnTheContextSetLast() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Widget.getInstance().setCurrentContext(other);
        Widget.getInstance().showTwitterAppInstallDialog();
        // The message is read through tuna only to resolve the string; the dialog itself must sit
        // on other, the context set last.
        assertDialog(other, tuna.getString(R.string.twitter_need_install));
    }

    @Test
    public void noDialogWithoutAContext() {
        // The latest dialog may be null or one left over from earlier; assertSame below holds only
        // if no new dialog was created while the context is null.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Widget.getInstance().setCurrentContext(null);
        Widget.getInstance().showTwitterAppInstallDialog();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void assertDialog(Activity on, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context is a wrapper around the activity, so the comparison is made on its
        // base context.
        assertSame(on, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("Tuna", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }
}
