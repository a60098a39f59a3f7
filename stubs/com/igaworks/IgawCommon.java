// Stand-in for IGAWorks' IgawCommon: keeps application/session state and hands the launching Intent's deep link to a listener.
package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.igaworks.interfaces.DeferredLinkListener;

public class IgawCommon
{
    static final String TAG = "IgawCommon";

    /** String extra of the launching Intent that carries a deferred deep link. */
    public static final String EXTRA_DEFERRED_LINK = "com.igaworks.deferredLink";

    private static boolean applicationStarted = false;
    private static boolean sessionActive = false;
    private static int sessionCount = 0;
    private static String sessionOwner = null;

    public static synchronized void startApplication(Context context)
    {
        if (context == null)
        {
            Log.w(TAG, "startApplication: no context");
            return;
        }
        applicationStarted = true;
    }

    /** Starts a session for context; ignored until startApplication ran. */
    public static synchronized void startSession(Context context)
    {
        if (!applicationStarted)
        {
            Log.w(TAG, "startSession before startApplication; ignored");
            return;
        }
        if (context == null)
        {
            Log.w(TAG, "startSession: no context");
            return;
        }
        sessionActive = true;
        sessionCount++;
        sessionOwner = context.getClass().getName();
    }

    public static synchronized void endSession()
    {
        if (!sessionActive)
        {
            return;
        }
        sessionActive = false;
        sessionOwner = null;
    }

    /**
     * Hands listener the link the activity's launching Intent carries: the EXTRA_DEFERRED_LINK
     * string, else the Intent's data Uri when it has a scheme other than file/content. Nothing is
     * handed when there is none.
     */
    public static void setDeferredLinkListener(Activity activity, DeferredLinkListener listener)
    {
        if (activity == null || listener == null)
        {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null)
        {
            return;
        }
        String link = intent.getStringExtra(EXTRA_DEFERRED_LINK);
        if (link == null || link.isEmpty())
        {
            link = null;
            Uri data = intent.getData();
            if (data != null)
            {
                String scheme = data.getScheme();
                if (scheme != null && !scheme.isEmpty() && !"file".equals(scheme) && !"content".equals(scheme))
                {
                    link = data.toString();
                }
            }
        }
        if (link != null)
        {
            listener.onReceiveDeeplink(link);
        }
    }

    public static synchronized boolean isSessionActive()
    {
        return sessionActive;
    }

    /** Sessions started since the state was last reset. */
    public static synchronized int getSessionCount()
    {
        return sessionCount;
    }

    /** Class name of the context whose session is active, or null. */
    public static synchronized String getSessionOwner()
    {
        return sessionOwner;
    }

    /** For tests only: forgets the application start and every session. */
    public static synchronized void resetForTest()
    {
        applicationStarted = false;
        sessionActive = false;
        sessionCount = 0;
        sessionOwner = null;
    }
}
