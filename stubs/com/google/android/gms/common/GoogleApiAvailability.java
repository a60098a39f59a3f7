// Stand-in for Google Play services' GoogleApiAvailability: looks for the com.google.android.gms package
// with the PackageManager and offers an AlertDialog that leads to installing or enabling it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class GoogleApiAvailability {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final String TAG = "GoogleApiAvailability";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * SUCCESS when the device has the com.google.android.gms package enabled, SERVICE_DISABLED when it
     * is there but disabled, SERVICE_MISSING when it is not installed.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        if (info == null) {
            return ConnectionResult.SERVICE_MISSING;
        }
        if (!info.enabled) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        // The package version is never checked, so an outdated package still gives SUCCESS here.
        // The library reports SERVICE_VERSION_UPDATE_REQUIRED for it.
        int setting;
        try {
            setting = pm.getApplicationEnabledSetting(GOOGLE_PLAY_SERVICES_PACKAGE);
        } catch (IllegalArgumentException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        if (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        return ConnectionResult.SUCCESS;
    }

    /** Missing and disabled Play services can be fixed by the user; everything else cannot. */
    public boolean isUserResolvableError(int errorCode) {
        // The library also counts SERVICE_VERSION_UPDATE_REQUIRED as user-resolvable; this stub
        // knows only missing and disabled.
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * An AlertDialog whose positive button starts, for result with requestCode, the Intent that fixes
     * the error (the store page for a missing package, the app settings for a disabled one); null for
     * codes the user cannot resolve.
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        final Intent resolution = resolutionIntent(errorCode);
        if (resolution == null) {
            return null;
        }
        String message;
        String button;
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            message = "This app won't run without Google Play services, which are missing from your device.";
            button = "Get Google Play services";
        } else {
            message = "This app won't run unless you enable Google Play services.";
            button = "Enable Google Play services";
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivityForResult(resolution, requestCode);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "Nothing can handle " + resolution, e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The Intent that resolves errorCode, or null when the user cannot resolve it. The context and
     * trackingSource are not needed to build it.
     */
    public Intent getErrorResolutionIntent(Context context, int errorCode, String trackingSource) {
        return resolutionIntent(errorCode);
    }

    private static Intent resolutionIntent(int errorCode) {
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
            intent.setPackage("com.android.vending");
            return intent;
        }
        if (errorCode == ConnectionResult.SERVICE_DISABLED) {
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", GOOGLE_PLAY_SERVICES_PACKAGE, null));
        }
        return null;
    }
}
