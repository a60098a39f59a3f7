// Stand-in for Unity Ads (old android API): remembers the activity ads would be shown over, as changeActivity sets it.
package com.unity3d.ads.android;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class UnityAds
{
    private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /** A null activity is ignored; the previous one stays. */
    public static synchronized void changeActivity(Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        currentActivity = new WeakReference<Activity>(activity);
    }

    /** The activity last set by changeActivity, or null (none set, or it was collected). */
    public static synchronized Activity getCurrentActivity()
    {
        return currentActivity.get();
    }
}
