/*
 * Reports whether the device looks rooted by running three static checks in order and stopping at
 * the first that succeeds. The checks look for files at known su-related paths, for installed
 * packages from a fixed list, and for "test-keys" in Build.TAGS. No state is kept between calls;
 * the Context is used only to reach the PackageManager.
 */
package com.igaworks.adpopcorn.cores.root;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class RootDetector {

    public static boolean isRooted(Context context) {

        // The file check runs first; each later check runs only while every earlier one has found
        // nothing.
        boolean bRooted = hasSuBinary(context);

        if (!bRooted) {
            bRooted = hasSuPackage(context);
        }

        if (!bRooted) {
            bRooted = hasTestKeys();
        }

        return bRooted;
    }

    private static boolean hasTestKeys() {
        try {
            String buildTags = Build.TAGS;
            // Build.TAGS may be null, hence the check before contains().
            if (buildTags != null && buildTags.contains("test-keys")) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private static boolean hasSuBinary(Context context) {

        boolean bResult = false;


        File file[] = new File[]{
                new File("/system/bin/su"),
                new File("/system/xbin/su"),
                new File("/system/app/SuperUser.apk"),
                new File("/sbin/su"),
                new File("/data/local/bin/su"),
                new File("/system/sd/xbin/su"),
                new File("/system/app/Superuser.apk"),
                new File("/system/su"),
                new File("/system/bin/.ext/.su"),
                new File("/system/usr/we-need-root/su-backup"),
                new File("/system/xbin/mu"),
                new File("data/data/com.noshufou.android.su")
        };

        // Stops at the first path that exists.
        for(File f : file) {
            if (f != null) {
                // isFile() means a directory at one of these paths does not count.
                if (f.exists() && f.isFile()) {
                    bResult = true;
                    break;
                }
            }
        }

        return bResult;

    }

    private static boolean hasSuPackage(Context context) {

        boolean bResult = false;
        final PackageManager pm = context.getPackageManager();

        String[] packages = new String[]{
                "com.noshufou.android.su",
                "com.speedsoftware.rootexplorer",
                "com.tegrak.lagfix",
                "com.devadvance.rootcloakplus",
                "com.devadvance.rootcloak",
                "eu.chainfire.supersu",
                "com.thirdparty.superuser",
                "com.koushikdutta.superuser",
                "com.zachspong.temprootremovejb",
                "com.ramdroid.appquarantine",
                "com.cyanogenmod.filemanager",
        };
        // Any exception from the lookup counts as "not installed", and the loop moves on to the
        // next name.
        for (String packageName : packages) {
            try {
                // Throws when the package is not installed
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // The first installed package ends the search with true.
                bResult = true;
                break;
            } catch (Exception e) {

            }
        }

        return bResult;

    }

}
