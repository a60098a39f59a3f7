package com.alsavik.mm.sng.tuna.adbrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Analytics: Adbrix events, IGAWorks sessions and deferred deep link, Firebase and Answers, as Tuna runs them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final String LINK = "tunacat://event?id=7";

    @Before
    public void setUp() {
        IgawCommon.resetForTest();
        IgawAdbrix.clearEventsForTest();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static ActivityController<Tuna> launchTuna(String deferredLink) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), Tuna.class);
        if (deferredLink != null) {
            launch.putExtra(IgawCommon.EXTRA_DEFERRED_LINK, deferredLink);
        }
        return Robolectric.buildActivity(Tuna.class, launch).setup();
    }

    @Test
    public void adbrixEventsReachIgawAdbrixWithTheirParameters() {
        AdbrixPlatform adbrix = AdbrixPlatform.getInstance();
        adbrix.firstTimeExperience("tutorial");
        adbrix.firstTimeExperience("tutorial", "step2");
        adbrix.retention("login");
        adbrix.retention("login", "day3");
        adbrix.buy("gem");
        adbrix.buy("gem", "100");
        assertEquals("[firstTimeExperience(tutorial), firstTimeExperience(tutorial, step2), retention(login), "
                + "retention(login, day3), buy(gem), buy(gem, 100)]", IgawAdbrix.getEvents().toString());
    }

    @Test
    public void igawSessionFollowsTunaResumeAndPause() {
        ActivityController<Tuna> tuna = launchTuna(null);
        assertTrue(IgawCommon.isSessionActive());
        assertEquals(Tuna.class.getName(), IgawCommon.getSessionOwner());
        tuna.pause();
        assertFalse(IgawCommon.isSessionActive());
        tuna.resume();
        assertTrue(IgawCommon.isSessionActive());
        assertEquals(2, IgawCommon.getSessionCount());
    }

    @Test
    public void deferredLinkOpensAsBrowsableView() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("tunacat");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, links);
        Tuna tuna = launchTuna(LINK).get();
        Intent view = shadowOf(tuna).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(LINK, view.getDataString());
    }

    @Test
    public void deferredLinkNothingCanOpenIsCaught() {
        Tuna tuna = launchTuna(LINK).get();
        assertNull(shadowOf(tuna).getNextStartedActivity());
        assertFalse(tuna.isFinishing());
    }

    @Test
    public void tunaStartsFirebaseAnalyticsAndFindsAnswers() {
        Tuna tuna = launchTuna(null).get();
        assertNotNull(tuna.getSharedPreferences(FirebaseAnalytics.PREFS_NAME, Context.MODE_PRIVATE).getString(FirebaseAnalytics.KEY_APP_INSTANCE_ID, null));
        assertNotNull(Answers.getInstance());
    }
}
