package com.alsavik.mm.sng.tuna_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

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
    private int logged = 0;

    private void step(String what) {
        System.out.println("== " + what);
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            System.out.println("   log " + item.tag + ": " + item.msg);
        }
    }

    @Test
    public void launcherPlaysLogoThenStartsTunaWithEveryService() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TunaApplication);
        step("application created: " + RuntimeEnvironment.getApplication().getClass().getName());

        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        ShadowVideoView video = shadowOf((VideoView) logo.get().findViewById(R.id.videoView));
        step("LogoActivity shown, playing " + video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        video.getOnCompletionListener().onCompletion(null);

        Intent next = shadowOf(logo.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Tuna.class.getName(), next.getComponent().getClassName());
        assertEquals(0x34000000, next.getFlags());
        assertTrue(logo.get().isFinishing());
        step("logo completed: LogoActivity finished and started " + next.getComponent().getShortClassName()
                + " with flags 0x" + Integer.toHexString(next.getFlags()));

        ActivityController<Tuna> game = Robolectric.buildActivity(Tuna.class, next).create();
        step("Tuna created; content view: " + game.get().getGlSurfaceView().getClass().getName());
        game.start();
        step("Tuna started");
        game.resume().visible();
        step("Tuna resumed");
        assertTrue(Tuna.APP_CONTEXT == game.get());
    }
}
