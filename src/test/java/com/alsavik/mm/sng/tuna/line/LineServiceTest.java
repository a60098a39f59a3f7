package com.alsavik.mm.sng.tuna.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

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
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
    }

    @Test
    public void messageOpensTheLineApp() throws Exception {
        ComponentName main = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Main");
        shadowOf(tuna.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(tuna.getPackageManager()).addIntentFilterForActivity(main, launcher);

        LineService.getInstance().sendMessage("Tama");

        Intent line = shadowOf(tuna).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/[Tama] Come and play Tuna! https://tuna.example/", line.getDataString());
    }

    @Test
    public void messageWithoutLineAppToasts() {
        LineService.getInstance().sendMessage("Tama");
        assertEquals("Please install LINE.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tuna).getNextStartedActivity());
    }
}
