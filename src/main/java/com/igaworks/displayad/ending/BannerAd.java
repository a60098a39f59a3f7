/*
 * Drives one banner spot from request to display and rotation. loadBanner waits until the ad ID is
 * ready, then either requests the spot's campaign config (request type 1) or, if the spot is
 * already stored, shows it directly. The reply comes through onNetResponseListener; a successful
 * reply is saved and BannerRunTask is posted to the main thread to build the adapter for the
 * mediation at adIndex. The receive callbacks send tracking events and forward to the app
 * listener. rotateNetwork and the refresh timer move adIndex through the mediation list, and
 * failedIndex ends a full round of failures.
 */
package com.igaworks.displayad.ending;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.igaworks.displayad.adapter.NetworkAdapterInterface;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.ConfigParser;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.ImageLoader;
import com.igaworks.displayad.interfaces.IBannerEventCallbackListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.net.NetController;
import com.igaworks.displayad.view.BannerContainerView;
import com.igaworks.util.IgawBase64;

public class BannerAd implements IBannerEventCallbackListener, NetResponseListener{
	Context context;
	IBannerEventCallbackListener listener;
	NetController requester;
	private CampaignQueryBuilder sdkSettings;
	
	MediationManager dataStore;
	String logTag = "IgawBannerSpot";
	NetworkAdapterInterface networkAdapter;
	BannerContainerView bannerContainer = null;
	/**
	 * BannerRunTask changes views, so it is posted here to run on the main thread whichever thread
	 * delivered the response.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	String spotId;
	/**
	 * Position in the spot's mediation list of the network being shown; rotateNetwork wraps it and
	 * BannerRunTask resets it to 0 when it is out of range.
	 */
	int adIndex = 0;
	/**
	 * Index where the current failure streak began; -1 means the last load succeeded or the state
	 * was reset. rotateNetwork stops once it cycles back here.
	 */
	private int failedIndex = -1;
	/**
	 * Bound to the looper of the thread that builds this object, so that thread must have a
	 * looper; refresh tasks run there.
	 */
	private Handler handler = new Handler();
	private Runnable refreshTask;

	boolean isRunning = false;

	/**
	 * True until the first rotateNetwork call; its value is mirrored into
	 * dataStore.setEndingEnabled.
	 */
	private boolean firstLoad = true;
	/**
	 * Set once any banner campaign reply arrives, even a network error, and mirrored into
	 * dataStore.setPopupEnabled.
	 */
	private boolean requested = false;

	/**
	 * Leaves dataStore, sdkSettings and requester null, so later calls fail inside their catch-all
	 * blocks and do nothing.
	 */
	public BannerAd() {
		resetState();
	}

	public BannerAd(Context context){
		this.context = context;
		resetState();
		dataStore = MediationManager.getInstance(this.context);
		sdkSettings = QueryBuilderFactory.obtain(context,false).getDeviceParams();
		requester = new NetController(this.context);
		ImageLoader.init(this.context);
	}

	/**
	 * Failures here go straight to the app listener, not through OnBannerAdReceiveFailed, so no
	 * tracking is sent and failedIndex is unchanged. Codes: 5000 for a network error, the server's
	 * result code for a failed reply, 200 for an empty reply or an exception.
	 */
	private void handleBannerResponse(String response, String spot, boolean networkError) {
		try {
			requested = true;
			dataStore.setPopupEnabled(requested);

			if (networkError) {
				if (listener != null) {
					listener.OnBannerAdReceiveFailed(new DAErrorCode(5000));
				}
				return;
			}

			if (response != null && response.length() > 0) {
				if (ConfigParser.isSuccess(response)) {
					dataStore.saveSpotJson(spot, response);
					showBannerSpot(spot);
				} else {
					if (listener != null) {
						int resultCode = ConfigParser.getResultCode(response);
						listener.OnBannerAdReceiveFailed(new DAErrorCode(resultCode));
					}
				}
			} else {
				if (listener != null) {
					listener.OnBannerAdReceiveFailed(new DAErrorCode(200));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.OnBannerAdReceiveFailed(new DAErrorCode(200));
			}
		}
	}

	/**
	 * Appends trackingTypeCode to the device query and Base64-encodes it, then sends it as event
	 * type 7, but only when force is true. For example, IMPRESSION sends code 2 and CLICK sends
	 * code 3. Any exception is dropped.
	 */
	void sendTrackingEvent(String mediation, boolean force, int eventCode){
		try{
			String param = sdkSettings.buildQueryString(this.context, mediation,
					this.spotId, false) + "&trackingTypeCode=" + eventCode;
			param = IgawBase64.encodeString(param);
			if(force){
				requester.reportEvent(7, param, this);
			}
		}catch (Exception e) {
		}

	}

	private void showBannerSpot(String spot) {
		try {
			dataStore.setSpotKey("Banner", spot);
			this.spotId = spot;

			dataStore.setEndingEnabled(firstLoad);
			dataStore.setPopupEnabled(requested);

			// Must be set before the post, because BannerRunTask does nothing while isRunning is
			// false.
			isRunning = true;
			this.mainHandler.post(new BannerRunTask(this, spot));
		} catch (Exception e) {
		}
	}

	private void resetState(){
		isRunning = false;
		adIndex = 0;
		failedIndex = -1;
		firstLoad = true;
		requested = false;
	}
	/** 정해진 시간 후 광고 갱신하는 타이머 */
	final void scheduleRefresh(){
		try{
			final int interval = dataStore.getSpotConfig(spotId).getRefreshInterval();
			final boolean fromServer = dataStore.getSpotConfig(spotId).isRefreshFromServer();

			if (interval > 0 && dataStore.hasMediations(spotId)){
				AdLog.log(logTag, "setMediationRefreshTimer", 2, false);
				if(refreshTask != null){
					handler.removeCallbacks(refreshTask);
					refreshTask = null;
				}
				refreshTask = new BannerRefreshTask(this, fromServer);
				handler.postDelayed(refreshTask, (interval*1000L));
			}
		} catch (Exception e) {
		}
	}

	private void cancelRefresh(){
		if(refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
	}


	/** OnBannerAdReceiveFailed
	 *
	 * @param code - 실패 사유
	 */

	public void OnBannerAdReceiveFailed(DAErrorCode code) {
		try{
			if(failedIndex == -1)
				failedIndex = adIndex;

			String mediation = dataStore.getMediationName(spotId, adIndex);
			AdLog.log(logTag, "OnBannerAdReceiveFailed : " + mediation, 2, false);
			if(!dataStore.isServerToServer(mediation,spotId))
				sendTrackingEvent(mediation,true,BannerEventKind.IMPRESSION_FAIL.ordinal());

			if(listener != null)
				listener.OnBannerAdReceiveFailed(code);

		}catch (Exception e) {}
	}

	public void OnBannerAdReceiveSuccess() {
		try{
			// Success ends the failure streak, so the next failure starts a new round from the
			// current index.
			failedIndex = -1;
			String mediation = dataStore.getMediationName(spotId, adIndex);
			AdLog.log(logTag, "OnBannerAdReceiveSuccess : " + mediation, 2, false);
			isRunning = true;
			if(!dataStore.isServerToServer(mediation,spotId))
				sendTrackingEvent(mediation,true,BannerEventKind.IMPRESSION.ordinal());

			if(listener != null){
				listener.OnBannerAdReceiveSuccess();
			}
		}catch (Exception e) {}
	}

	public void reset(){
		stopBanner();
		resetState();
	}

	public void setContext(Context context){
		this.context = context;
	}

	public void setListener(IBannerEventCallbackListener listener){
		this.listener = listener;
	}

	public void setContainer(BannerContainerView container){
		bannerContainer = container;
		try{
			// Full width and 50 dp tall; at a density of 2.0 that is 100 px. Without a context the
			// exception is swallowed, but the container is still stored.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px);
			bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			bannerContainer.setLayoutParams(params);
		}catch (Exception e) {}
	}

	/** loadBanner
	 *
	 * @param spot - spotId, 스팟 별 고유 id
	 */
	public void loadBanner(String spot){
		try {

			// When the ad ID is not ready, a background thread polls and calls loadBanner again.
			// This call then does nothing further unless the ID became ready in the meantime.
			if (!QueryBuilderFactory.getInstance().isAdIdReady()) {
				Thread initWaitThread = new Thread(new BannerInitWaitTask(this, spot));
				initWaitThread.start();
			}

			if (QueryBuilderFactory.getInstance().isAdIdReady()) {
				AdLog.log(logTag, "startBannerAd", 2, true);

				// An unknown spot is fetched first, and its reply resumes through
				// onNetResponseListener. adIndex is reset so display starts at the first
				// mediation. A stored spot is shown from saved config.
				if (!dataStore.isSpotInitialized(spot)) {
					if(this.requester == null){
						this.requester = new NetController(this.context);
					}
					this.requester.requestCampaign(1, null, spot, this);
					adIndex = 0;
				} else {
					showBannerSpot(spot);
				}
			}
		} catch (Exception e) {}
	}

	/** 배너광고 클릭 이벤트 관측
	 *
	 * @param mediation - 광고매체명
	 * @param force - S2S 아웃 이벤트 처리 필요여부 (optional)
	 */
	public void recordClick(String mediation, boolean force){
		// Non-server-to-server networks always send a click (code 3); server-to-server networks
		// send one only when force is true.
		try {
			if(!dataStore.isServerToServer(mediation, spotId)) {
				sendTrackingEvent(mediation, true, BannerEventKind.CLICK.ordinal());
			} else {
				if(force) {
					sendTrackingEvent(mediation, true, BannerEventKind.CLICK.ordinal());
				}
			}
		} catch (Exception e) {}
	}

	public void pauseBanner(){
		AdLog.log(logTag, "pauseBannerAd", 2, true);
		if(networkAdapter != null)
			networkAdapter.pauseBannerAd();

		// Like stopBanner, this clears isRunning and cancels the timer, so a pending BannerRunTask
		// or refresh does nothing; the two differ only in the adapter call.
		isRunning = false;
		cancelRefresh();
	}

	@SuppressWarnings("deprecation")
	public void stopBanner(){
		if(networkAdapter != null)
			networkAdapter.stopBannerAd();

		isRunning = false;
		cancelRefresh();
	}

	/** rotateNetwork - 다음 캠페인/네트웨크 로딩 */
	public void rotateNetwork(){

		try {

			if(firstLoad)
				firstLoad = false;
			dataStore.setEndingEnabled(firstLoad);

			// Subtracting 1 makes the last index wrap. With 3 mediations, adIndex 2 becomes 0 and
			// adIndex 0 becomes 1.
			if (adIndex >= dataStore.getSpotConfig(spotId).getMediations().size()-1) {
				adIndex = 0;
			} else {
				adIndex ++;
			}

			// Getting back to where the failure streak began means every network failed in turn.
			// For example, if failedIndex is 0 and index 2 wraps to 0, the banner stops and
			// reports 5002.
			if(failedIndex == adIndex){
				stopBanner();
				OnBannerAdReceiveFailed(new DAErrorCode(5002));
				return;
			} else {
				loadBanner(spotId);
			}
		} catch (Exception e) {}

	}

	/*
	 * @see com.igaworks.displayad.interfaces.NetResponseListener#onNetResponseListener(int, java.lang.String, java.lang.String, boolean)
	 */
	public void onNetResponseListener(int requestType, String response, String campaignKey, boolean networkError) {
		// Only banner campaign replies (type 1) are handled; campaignKey is the spot passed to
		// requestCampaign.
		if (requestType == 1) {
			handleBannerResponse(response, campaignKey, networkError);
		}
	}

}
