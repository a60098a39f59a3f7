/*
 * Sets up AdColony for an activity, shows rewarded videos on the UI thread and reports each reward
 * outcome to native code through two JNI methods. startService must run first: it stores the
 * context, configures the SDK and creates the shared listener that showVideo attaches to every ad.
 * Reward callbacks come back through AdColonyAdListener and end in jniOnSuccess or jniOnFailed.
 */
package com.alsavik.mm.sng.tuna.adcolony;

import android.app.Activity;
import android.content.Context;

import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdColonyService
{
	private static AdColonyService itsMe = null;
	public static AdColonyService getInstance()
	{
		if(itsMe == null)
			itsMe = new AdColonyService();
		
		return itsMe;
	}

	private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	private Context context = null;
	private AdColonyAdListener adColonyAdListener = null;

    public void onResume(Context context)
    {
    	if(context == null)
			return;
    	
    	// The context is cast to Activity, so callers must pass an Activity here.
    	AdColony.resume((Activity)context);
    }

    public void onPause(Context context)
    {
    	if(context == null)
			return;
    	
    	// AdColony.pause takes no argument, so the context is only checked for null.
    	AdColony.pause();
    }

    public void startService(Context context)
    {
    	this.context = context;
    	AdColony.configure((Activity) this.context, "version:,store:google", APP_ID, ZONE_ID);
		adColonyAdListener = new AdColonyAdListener();
		AdColony.addAdAvailabilityListener(adColonyAdListener);
		AdColony.addV4VCListener(adColonyAdListener);
    }
    
    public void showVideo()
    {
    	((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	// Each call builds a new V4VC ad tied to the shared listener, so its reward
	        	// reaches adColonyV4VCReward.
	        	AdColonyV4VCAd ad = new AdColonyV4VCAd().withListener( adColonyAdListener );
	        	ad.show();    	
	        }
	    });
    }
    
    public native void jniOnSuccess();
    public native void jniOnFailed();
    
    /**
     * Exactly one of the two native callbacks fires per reward, chosen by the reward's success
     * flag.
     */
    public void adColonyV4VCReward(AdColonyV4VCReward reward) {
		if(reward.success())
		{
			jniOnSuccess();
		}
		else
		{
			jniOnFailed();
		}
	}
	
	public void adColonyAdAvailabilityChange(boolean available, String zone_id) {
	}
	
	public void adColonyAdAttemptFinished( AdColonyAd ad ) {
	}
	
	public void adColonyAdStarted( AdColonyAd ad ) {
	}
}
