/*
 * The tests call RootDetector.isRooted on the application Robolectric provides. The first test
 * computes the expected answer from Build.TAGS and the real file system of the machine running it,
 * so that answer depends on the host. The second registers a package through Robolectric's package
 * manager and expects true.
 */
package com.igaworks.adpopcorn.cores.root;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    /**
     * Each path is checked with File.isFile on the host. The last entry has no leading slash, so
     * it resolves against the working directory.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/app/SuperUser.apk",
            "/sbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/app/Superuser.apk", "/system/su",
            "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup", "/system/xbin/mu",
            "data/data/com.noshufou.android.su"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answersWhatThisMachinesPathsAndBuildTagsGive() {
        boolean expected = Build.TAGS != null && Build.TAGS.contains("test-keys");
        for (String path : SU_PATHS) {
            expected |= new File(path).isFile();
        }
        assertEquals(expected, RootDetector.isRooted(app));
    }

    @Test
    public void anInstalledSuPackageMeansRooted() {
        PackageInfo su = new PackageInfo();
        su.packageName = "eu.chainfire.supersu";
        // installPackage makes the shadow package manager report this package as installed, and
        // the result is expected to be true whatever files exist.
        shadowOf(app.getPackageManager()).installPackage(su);
        assertTrue(RootDetector.isRooted(app));
    }
}
