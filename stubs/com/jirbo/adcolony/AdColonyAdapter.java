// Stand-in for AdColony's AdMob mediation adapter: the class token AdRequest network extras are keyed by, and the extras' key.
package com.jirbo.adcolony;

public class AdColonyAdapter
{
    /** Key of the AdColony zone id in the network extras Bundle that AdColonyBundleBuilder builds. */
    public static final String KEY_ZONE_ID = "zone_id";
}
