/*
 * A single test walks through the app's start as Android would run it. Robolectric's application
 * must be TunaApplication. LogoActivity is built, and its own prepared and completion listeners
 * are fired by hand. The test then checks that LogoActivity started Tuna with exact flags and
 * finished. Tuna is built from that very intent and driven through create, start and resume, with
 * checks on the services after create. step prints progress along with the log lines added since
 * its last call, and started reads each service's private context field by reflection. Start.main
 * runs this test.
 */
package com.alsavik.mm.sng.tuna_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.alsavik.mm.sng.tuna.admob.AdmobService;
import com.alsavik.mm.sng.tuna.facebook.FacebookPlatform;
import com.alsavik.mm.sng.tuna.google.GCMService;
import com.alsavik.mm.sng.tuna.google.GooglePlusService;
import com.alsavik.mm.sng.tuna.google.PaymentService;
import com.alsavik.mm.sng.tuna.line.LineService;
import com.alsavik.mm.sng.tuna.twitter.TwitterPlatform;
import com.alsavik.mm.sng.tuna.widget.Widget;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.igaworks.IgawCommon;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The app's start as Android runs it: TunaApplication, the launcher LogoActivity playing the logo,
 * then Tuna through create, start and resume. Start.main runs this and prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * This is the index of the first ShadowLog entry not yet printed. For example, with 3 entries
     * printed and 2 new ones, the loop prints indexes 3 and 4 and leaves it at 5.
     */
    private int logged = 0;

    private void step(String what) {
        System.out.println("== " + what);
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            System.out.println("   log " + item.tag + ": " + item.msg);
        }
    }

    /** Prints the service and asserts that Tuna.onCreate handed it the game activity. */
    private void started(Object service, Tuna tuna) throws Exception {
        // getDeclaredField searches only the service's own class. A context field that is
        // inherited, or named differently, throws NoSuchFieldException and fails the test.
        Field field = service.getClass().getDeclaredField("context");
        field.setAccessible(true);
        // The check compares references, not equals; the class's simple name serves as the failure
        // message.
        assertTrue(service.getClass().getSimpleName(), field.get(service) == tuna);
        System.out.println("   started " + service.getClass().getSimpleName() + " on Tuna");
    }

    @Test
    public void launcherPlaysLogoThenStartsTunaWithEveryService() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TunaApplication);
        step("application created: " + RuntimeEnvironment.getApplication().getClass().getName());

        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        ShadowVideoView video = shadowOf((VideoView) logo.get().findViewById(R.id.videoView));
        step("LogoActivity shown, playing " + video.getVideoURIString());
        // The video never plays under Robolectric, so the prepared and then the completion
        // callbacks are invoked directly; completion gets a null player.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        video.getOnCompletionListener().onCompletion(null);

        Intent next = shadowOf(logo.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Tuna.class.getName(), next.getComponent().getClassName());
        // The flags must match exactly, so any extra flag fails. SINGLE_TOP 0x20000000, NEW_TASK
        // 0x10000000 and CLEAR_TOP 0x04000000 combine to the 34000000 printed below.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(logo.get().isFinishing());
        step("logo completed: LogoActivity finished and started " + next.getComponent().getShortClassName()
                + " with flags 0x" + Integer.toHexString(next.getFlags()));

        // Building Tuna from next makes getIntent return it. Only create runs here, so the service
        // checks observe the state onCreate leaves.
        ActivityController<Tuna> game = Robolectric.buildActivity(Tuna.class, next).create();
        Tuna tuna = game.get();
        step("Tuna created; content view from onCreateView: " + tuna.getGlSurfaceView().getClass().getName());
        // Each of these singletons is expected to hold the Tuna instance as its context once
        // onCreate has run.
        for (Object service : new Object[]{FacebookPlatform.getInstance(), PaymentService.getInstance(),
                GooglePlusService.getInstance(), TwitterPlatform.getInstance(), LineService.getInstance(),
                Widget.getInstance(), AdmobService.getInstance()}) {
            started(service, tuna);
        }
        assertTrue(FacebookSdk.isInitialized() && Answers.getInstance() != null);
        // The token is printed inside quotes so that an empty token still shows, as ''.
        System.out.println("   Facebook SDK initialized, Answers registered; GCM push token: '"
                + GCMService.getInstance().getPushToken() + "'");
        game.start();
        step("Tuna started");
        game.resume().visible();
        assertTrue(IgawCommon.isSessionActive());
        step("Tuna resumed; IGAWorks session active");
        // After resume, the static APP_CONTEXT is expected to be this same activity object.
        assertTrue(Tuna.APP_CONTEXT == game.get());
    }
}
