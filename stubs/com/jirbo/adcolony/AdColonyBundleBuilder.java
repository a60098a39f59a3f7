// Stand-in for AdColony's AdMob bundle builder: keeps the zone id set and builds the network extras Bundle from it.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder
{
    private static String zoneId = null;

    public static synchronized void setZoneId(String id)
    {
        zoneId = id;
    }

    /** A new Bundle holding the zone id under AdColonyAdapter.KEY_ZONE_ID; empty when no zone id is set. */
    public static synchronized Bundle build()
    {
        Bundle extras = new Bundle();
        if (zoneId != null && !zoneId.isEmpty())
        {
            extras.putString(AdColonyAdapter.KEY_ZONE_ID, zoneId);
        }
        return extras;
    }
}
