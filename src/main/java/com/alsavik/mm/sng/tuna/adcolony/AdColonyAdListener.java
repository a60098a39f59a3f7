/*
 * Receives AdColony availability, ad-lifecycle and rewarded-video (V4VC) callbacks in one object
 * and relays each one unchanged to the matching AdColonyService singleton method, so all the
 * handling lives in that service. AdColonyService.startService creates one instance and registers
 * it for availability and V4VC events, and showVideo attaches it to each ad it shows.
 */
package com.alsavik.mm.sng.tuna.adcolony;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdColonyAdListener implements AdColonyAdAvailabilityListener, AdColonyV4VCListener, com.jirbo.adcolony.AdColonyAdListener
{
	@Override
    public void onAdColonyAdAvailabilityChange( boolean available, String zone_id )
    {
    	AdColonyService.getInstance().adColonyAdAvailabilityChange(available, zone_id);
    }
	
	@Override
	public void onAdColonyAdAttemptFinished( AdColonyAd ad )
	{        
		AdColonyService.getInstance().adColonyAdAttemptFinished(ad);
	}
	
	@Override
	public void onAdColonyAdStarted( AdColonyAd ad ){
		AdColonyService.getInstance().adColonyAdStarted(ad);
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		AdColonyService.getInstance().adColonyV4VCReward(reward);
	}
}
