/*
 * The tests write files/player.dat, or leave it out, before launching LogoActivity. They then call
 * the VideoView's prepared listener themselves with a MediaPlayer at full volume, so a volume of 0
 * afterwards can come only from that listener. A separate test drives pause and resume through the
 * ActivityController and checks the stored play position.
 */
package com.alsavik.mm.sng.tuna_jp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** The logo's sound follows files/player.dat; pause/resume keeps the play position. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private static ShadowMediaPlayer playLogo(String playerDat) throws Exception {
        // Passing null writes no file, which covers the case where the activity finds no settings
        // at all.
        if (playerDat != null) {
            File dat = new File(RuntimeEnvironment.getApplication().getFilesDir(), "player.dat");
            Files.write(dat.toPath(), playerDat.getBytes(StandardCharsets.UTF_8));
        }
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) logo.findViewById(R.id.videoView));
        MediaPlayer player = new MediaPlayer();
        player.setVolume(1f, 1f);
        // Robolectric does not prepare media, so the listener the activity registered is called by
        // hand, and the video is expected to be started by it.
        video.getOnPreparedListener().onPrepared(player);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        return shadowOf(player);
    }

    @Test
    public void effectsOffInPlayerDatMutesTheLogo() throws Exception {
        // The nested option.effect_enabled set to false is expected to turn both channels down to
        // 0.
        ShadowMediaPlayer player = playLogo("{\"option\":\n{\"effect_enabled\":false}}");
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(0f, player.getRightVolume(), 0f);
    }

    @Test
    public void missingPlayerDatKeepsTheSound() throws Exception {
        ShadowMediaPlayer player = playLogo(null);
        assertEquals(1f, player.getLeftVolume(), 0f);
    }

    @Test
    public void malformedPlayerDatKeepsTheSound() throws Exception {
        // The JSON is cut off partway through, and the expected outcome is an unchanged volume of
        // 1, so a parse failure must neither throw out of the listener nor mute the sound.
        ShadowMediaPlayer player = playLogo("{\"option\":{\"effect_enabled\":");
        assertEquals(1f, player.getLeftVolume(), 0f);
    }

    @Test
    public void pauseAndResumeKeepThePosition() {
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        VideoView view = logo.get().findViewById(R.id.videoView);
        view.seekTo(1500);
        logo.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        // The position is moved to 0 while paused, so the 1500 read after resume can only come
        // from a position the activity saved in onPause and restored in onResume.
        view.seekTo(0);
        logo.resume();
        assertEquals(1500, view.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        view.seekTo(0);
        logo.pause();
    }
}
