/*
 * Adapts the Google Mobile Ads rewarded-video listener to AdmobService: each callback calls the
 * matching method on the service singleton, where adType picks the native callback.
 * onRewardedVideoCompleted is the one event that is not forwarded, and it does nothing.
 */
package com.alsavik.mm.sng.tuna.admob;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedVideoListener implements RewardedVideoAdListener
{
	@Override
	public void onRewardedVideoAdLoaded()
	{
		AdmobService.getInstance().rewardedVideoAdLoaded();
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
		AdmobService.getInstance().rewardedVideoAdOpened();
	}

	@Override
	public void onRewardedVideoStarted()
	{
		AdmobService.getInstance().rewardedVideoStarted();
	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		AdmobService.getInstance().rewardedVideoAdClosed();
	}

	@Override
	public void onRewarded(RewardItem reward)
	{
		AdmobService.getInstance().rewarded(reward);
	}

	@Override
	public void onRewardedVideoAdLeftApplication()
	{
		AdmobService.getInstance().rewardedVideoAdLeftApplication();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode)
	{
		// The error code is passed on, but AdmobService chooses the failure callback from adType
		// alone.
		AdmobService.getInstance().rewardedVideoAdFailedToLoad(errorCode);
	}

	@Override
	public void onRewardedVideoCompleted()
	{
		
	}
}
