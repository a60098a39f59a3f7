/*
 * Exercises the static helpers of Common against the Robolectric application: the allowed wifi
 * lookup, the active network type, launchable package detection and recursive view scaling. Each
 * test sets the device state the helper reads through shadow system services, ConnectivityManager
 * or PackageManager, then asserts the boolean result or the changed layout params.
 */
package com.alsavik.mm.sng.tuna.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavik.mm.sng.tuna.InstalledApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void allowedWifiIsAnExactEntryOfTheArray() {
        assertTrue(Common.isAllowedWifi(app, "127.0.0.1"));
        assertFalse(Common.isAllowedWifi(app, "127.0.0.10"));
    }

    @Test
    public void networkStateMatchesOnlyTheActiveNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Common.isNetworkState(app, ConnectivityManager.TYPE_WIFI));
        assertFalse(Common.isNetworkState(app, ConnectivityManager.TYPE_MOBILE));
        // With no active network the helper returns false for any type instead of failing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Common.isNetworkState(app, ConnectivityManager.TYPE_WIFI));
    }

    @Test
    public void packageCountsAsInstalledOnlyWithALauncherActivity() {
        String pkg = "jp.naver.line.android";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Being known to the package manager is not enough; InstalledApps.installLauncher adds the
        // launcher activity the helper needs to see.
        assertFalse("no launchable activity", Common.isPackageInstalled(app, pkg));
        InstalledApps.installLauncher(app, pkg);
        assertTrue(Common.isPackageInstalled(app, pkg));
    }

    @Test
    public void scalingViewScalesFixedSizesOfTheViewAndItsChildren() {
        LinearLayout root = new LinearLayout(app);
        root.setLayoutParams(new LayoutParams(201, 100));
        TextView text = new TextView(app);
        root.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 41));
        View icon = new View(app);
        root.addView(icon, new LayoutParams(30, LayoutParams.WRAP_CONTENT));

        // Worked numbers: 201 times 0.5 is 100.5 and ends as 100, and 41 gives 20, so fractions
        // are dropped, not rounded; 30 gives 15. MATCH_PARENT and WRAP_CONTENT keep their marker
        // values, so only fixed sizes are scaled.
        Common.scalingView(root, 0.5f);

        assertSize(root, 100, 50);
        assertSize(text, LayoutParams.MATCH_PARENT, 20);
        assertSize(icon, 15, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Compares layout params rather than measured sizes, because no layout pass runs in this test.
     */
    private static void assertSize(View v, int w, int h) {
        assertEquals(w, v.getLayoutParams().width);
        assertEquals(h, v.getLayoutParams().height);
    }
}
