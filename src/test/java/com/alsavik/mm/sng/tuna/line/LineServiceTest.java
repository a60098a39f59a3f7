/*
 * Robolectric tests that start the Tuna activity and then call
 * LineService.getInstance().sendMessage. Each test checks either the LINE view intent recorded on
 * Tuna or the toast shown when LINE is not installed.
 */
package com.alsavik.mm.sng.tuna.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsavik.mm.sng.tuna.InstalledApps;
import com.alsavik.mm.sng.tuna_jp.Tuna;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** LINE messages as the native game sends them after Tuna started the service. */
@RunWith(RobolectricTestRunner.class)
public class LineServiceTest {
    private Tuna tuna;

    @Before
    public void startTuna() {
        // setup() runs the full create, start and resume cycle, and each test reads started
        // activities from this fresh instance.
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
    }

    @Test
    public void messageOpensTheLineApp() throws Exception {
        // Registers a launcher activity for LINE's package, so sendMessage takes the path that
        // opens the app rather than the toast path.
        InstalledApps.installLauncher(tuna, "jp.naver.line.android");

        LineService.getInstance().sendMessage("Tama");

        Intent line = shadowOf(tuna).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        // The name is wrapped in brackets before the invitation text and link, and the data string
        // is compared as plain text, not percent-encoded.
        assertEquals("line://msg/text/[Tama] Come and play Tuna! https://tuna.example/", line.getDataString());
    }

    @Test
    public void messageWithoutLineAppToasts() {
        // No launcher is registered here, so the missing-app branch is taken.
        LineService.getInstance().sendMessage("Tama");
        assertEquals("Please install LINE.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tuna).getNextStartedActivity());
    }
}
