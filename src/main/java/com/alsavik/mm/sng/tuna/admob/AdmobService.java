/*
 * Drives Google Mobile Ads rewarded videos, with AdColony as a mediation network, for two kinds of
 * ad: main and hunting. startService must run first, because it creates the rewarded-video object
 * that every other method uses without a null check. A show request records the kind in adType on
 * the UI thread. It then plays the ad if one is loaded, or starts a load whose completion plays
 * it. RewardedVideoListener routes the SDK callbacks back here, and the shared adType field
 * decides which native success or failure method fires. The last request wins.
 */
package com.alsavik.mm.sng.tuna.admob;

import android.app.Activity;
import android.content.Context;

import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.unity3d.ads.android.UnityAds;

import java.io.IOException;

public class AdmobService
{
	private static AdmobService itsMe = null;
	public static AdmobService getInstance()
	{
		if(itsMe == null)
			itsMe = new AdmobService();
		
		return itsMe;
	}

	/**
	 * adType starts at 0, and every branch tests only for AD_TYPE_MAIN. So 0 and AD_TYPE_HUNTING
	 * both choose the hunting ad unit and the hunting callbacks.
	 */
	public final static int AD_TYPE_MAIN = 1;
	public final static int AD_TYPE_HUNTING = 2;
	
	private Context context = null;
	private RewardedVideoAd mRewardedVideoAd = null;
	/**
	 * Held while the isLoaded check and loadAd run, so they act as one step.
	 */
	private final Object mLock = new Object();
	private int adType = 0;

    public void onResume(Context context)
    {
    	if(context == null)
			return;
    	
    	// UnityAds is also pointed at the resumed activity.
    	mRewardedVideoAd.resume(context);
    	UnityAds.changeActivity((Activity)context);
    }

    public void onPause(Context context)
    {
    	if(context == null)
			return;
    	
    	mRewardedVideoAd.pause(context);
    }

    public void startService(Context context)
    {
    	this.context = context;
    	MobileAds.initialize(context, context.getString(R.string.admob_app_id));
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListener());
		// This zone goes into the AdColony extras bundle that loadRewardedVideoAd adds to every
		// request.
		AdColonyBundleBuilder.setZoneId(context.getString(R.string.admob_adcolony_zone_id));
    }
	
    private void loadRewardedVideoAd(int adType)
    {
        synchronized (mLock)
        {
	        // A load is requested only when nothing is loaded yet. The result arrives in
	        // rewardedVideoAdLoaded or rewardedVideoAdFailedToLoad.
	        if (!mRewardedVideoAd.isLoaded())
	        {
	            AdRequest adRequest = new AdRequest.Builder()
	                    .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
	                    .build();
	            
	            if(adType == AD_TYPE_MAIN)
	            {
	            	mRewardedVideoAd.loadAd(context.getString(R.string.admob_ad_unit_id_main), adRequest);
	            }
	            else
	            {
	            	mRewardedVideoAd.loadAd(context.getString(R.string.admob_ad_unit_id_hunting), adRequest);
	            }
	        }
        }
    }

    public native void jniOnAdClosed();
    public native void jniOnMainAdSuccess();
    public native void jniOnMainAdFailed();
    public native void jniOnHuntingAdSuccess();
    public native void jniOnHuntingAdFailed();
    
    public void showRewardedVideoMain()
    {
    	((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			// adType is set before showing or loading, so every later callback reports to the
    			// main-ad native methods.
    			adType = AD_TYPE_MAIN;
    	    	if (mRewardedVideoAd.isLoaded())
    	    	{
    	            mRewardedVideoAd.show();
    	        }
    	    	else
    	    	{
    	    		loadRewardedVideoAd(adType);
    	    	}
    		}
    	});
    }

    public void showRewardedVideoHunting()
    {
    	((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			adType = AD_TYPE_HUNTING;
    	    	if (mRewardedVideoAd.isLoaded())
    	    	{
    	            mRewardedVideoAd.show();
    	        }
    	    	else
    	    	{
    	    		loadRewardedVideoAd(adType);
    	    	}
    		}
    	});
    }
    public void rewardedVideoAdClosed() {
    	jniOnAdClosed();
    }
    
    /**
     * Chooses the failure callback from the last requested kind. For example, after
     * showRewardedVideoMain a load error calls jniOnMainAdFailed, and the error code is ignored.
     */
    public void rewardedVideoAdFailedToLoad(int errorCode) {
    	if(adType == AD_TYPE_MAIN)
    	{
    		jniOnMainAdFailed();
    	}
    	else
    	{
    		jniOnHuntingAdFailed();
    	}
    }

    public void rewardedVideoStarted() {
    	
    }
    
    /**
     * Plays the ad as soon as a load completes, so a show request that had to load first still
     * ends in playback. If nothing is loaded, failure is reported for the current adType.
     */
    public void rewardedVideoAdLoaded() {
    	if (mRewardedVideoAd.isLoaded())
    	{
            mRewardedVideoAd.show();
        }
    	else
    	{
    		if(adType == AD_TYPE_MAIN)
	    	{
	    		jniOnMainAdFailed();
	    	}
	    	else
	    	{
	    		jniOnHuntingAdFailed();
	    	}
    	}
    }
    
    /**
     * The reward item is ignored. Only adType decides whether the main or the hunting success
     * callback fires.
     */
    public void rewarded(RewardItem reward) {
    	if(adType == AD_TYPE_MAIN)
    	{
    		jniOnMainAdSuccess();
    	}
    	else
    	{
    		jniOnHuntingAdSuccess();
    	}
    }
    
    public void rewardedVideoAdLeftApplication() {
    	
    }
    
    public void rewardedVideoAdOpened() {
    	
    }

	/**
	 * Reads the advertising id with the stored context. This call blocks until the value is
	 * fetched. On any of the three caught errors it prints the stack trace and returns an empty
	 * string.
	 */
	public String getAdvertisingId()
	{
		try
		{
			AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			String advertId = idInfo.getId();
			return advertId;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesRepairableException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
