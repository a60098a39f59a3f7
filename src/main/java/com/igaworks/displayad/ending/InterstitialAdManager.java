/*
 * Runs interstitial ads for a spot. showInterstitialAd waits for the SDK, requests the spot's
 * config if it is not initialised, and handleResponse saves the JSON before runInterstitialAd
 * starts the adapter for the mediation entry at mediationIndex. Adapter results come back through
 * OnInterstitialReceiveSuccess and OnInterstitialReceiveFailed, which send tracking and forward to
 * eventListener. startNextMediation advances the index cyclically and stops once it returns to
 * failedIndex. A separate path, loadIgawAd then showIgawAd, drives an IgaworksAdapter directly and
 * reports through adCallback and the notify methods.
 */
package com.igaworks.displayad.ending;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.igaworks.displayad.adapter.IgaworksAdapter;
import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.adapter.NetworkAdapterInterface;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.ConfigParser;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.ImageLoader;
import com.igaworks.displayad.interfaces.IInterstitialEventCallbackListener;
import com.igaworks.displayad.interfaces.InterstitialLoadListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.net.NetController;
import com.igaworks.util.IgawBase64;

/**
 * Manages the lifecycle of interstitial ads including mediation and tracking.
 */
public class InterstitialAdManager implements IInterstitialEventCallbackListener, NetResponseListener {
    
    private Context context;
    /**
     * Shared instance from MediationManager.getInstance; spot JSON is saved into it and mediation
     * names, server-to-server checks and the enable flags are read from and written to it.
     */
    private MediationManager campaignManager;
    private CampaignQueryBuilder configProvider;
    /**
     * The adapter currently running. runInterstitialAd replaces it and stopAdapter stops it;
     * releaseAd stops it but keeps the reference.
     */
    private NetworkAdapterInterface currentAdapter;
    /**
     * Receives the forwarded interstitial events; every forwarding checks for null, so running
     * without a listener is allowed.
     */
    private IInterstitialEventCallbackListener eventListener;
    private NetController eventTracker;
    /**
     * Only loadIgawAd creates this adapter and only showIgawAd uses it.
     */
    private IgaworksAdapter igawAdapter;
    /**
     * Listener for the loadIgawAd path; it is stored only once the SDK is ready, so the notify
     * methods do nothing before that.
     */
    private InterstitialLoadListener adCallback;
    
    /**
     * Position in the spot's mediation list. It is reset to 0 by resetState and before a fresh
     * config request, and advanced by startNextMediation.
     */
    private int mediationIndex = 0;
    private boolean isAdLoaded;
    private String currentSpotKey;
    private String lastNetworkName = "";
    /**
     * A value of -1 means no failure has been recorded in the current pass. The first failure
     * stores the index, and a success clears it.
     */
    private int failedIndex = -1;
    /**
     * Set true when any campaign response arrives, error replies included, and passed on to
     * setInterstitialEnabled.
     */
    private boolean adRequested = false;
    private String pendingSpot = "";

    /**
     * Package-private so SpotStartTask can log under the same tag.
     */
    String logTag = "IgawInterstitialSpot";
    
    /**
     * Constructs an InterstitialAdManager with context.
     * 
     * @param context Application or activity context
     */
    public InterstitialAdManager(Context context) {
        this.context = context;
        // Runs before the collaborators are created, so the index and flags start from their reset
        // values.
        this.resetState();
        this.campaignManager = MediationManager.getInstance(this.context);
        // Builds the query builder used by sendTracking; the factory's getInstance takes false as
        // its second argument here.
        this.configProvider = QueryBuilderFactory.getInstance(context, false).build();
        this.eventTracker = new NetController(this.context);
        ImageLoader.initialize(this.context);
    }

    /**
     * Constructs an InterstitialAdManager without context.
     */
    public InterstitialAdManager() {
        // This constructor only resets state. campaignManager, configProvider and eventTracker
        // stay null, so the show, tracking and adapter-callback paths need the Context
        // constructor.
        this.resetState();
    }
    
    /**
     * Handles ad response from server.
     */
    private void handleResponse(String jsonResponse, String requestKey, boolean hasError) {
        try {

            // Set before the error branches, so even a failed request marks the interstitial as
            // requested.
            adRequested = true;
            campaignManager.setInterstitialEnabled(adRequested);

            if(hasError) {
                if(eventListener != null) {
                    // A transport error is reported with fixed code 5000, and nothing is saved.
                    eventListener.OnInterstitialReceiveFailed(new DAErrorCode(5000));
                }

            } else {
                if(jsonResponse != null && jsonResponse.length() > 0) {
                    if (ConfigParser.isValidResponse(jsonResponse)) {
                        // The spot JSON is saved before running, because runInterstitialAd reads
                        // the spot's mediation data back from the campaign manager.
                        campaignManager.saveSpotJson(requestKey, jsonResponse);
                        runInterstitialAd(requestKey);
                    } else {
                        if(eventListener != null) {
                            // For a response that fails validation, the error code is parsed out
                            // of the response body itself.
                            int errorCode = ConfigParser.getErrorCode(jsonResponse);
                            DAErrorCode igawError = new DAErrorCode(errorCode);
                            eventListener.OnInterstitialReceiveFailed(igawError);
                        }
                    }
                } else {
                    if(eventListener != null) {
                        // A null or empty body is reported with code 200, the same code the catch
                        // block uses.
                        eventListener.OnInterstitialReceiveFailed(new DAErrorCode(200));
                    }
                }
            }

        } catch(Exception e) {
            // Catches exceptions from saving or parsing; runInterstitialAd handles its own
            // exceptions, so they never reach here.
            e.printStackTrace();
            if(eventListener != null) {
                eventListener.OnInterstitialReceiveFailed(new DAErrorCode(200));
            }
        }

    }
    
    /**
     * Sends tracking event to server.
     */
    private void sendTracking(String networkName, boolean useRecommendServer, int actionType) {
        try {

            // Builds the query from currentSpotKey, so runInterstitialAd must have set the spot
            // before any tracking is sent.
            String metaData = configProvider.buildQuery(context, networkName, currentSpotKey, false);
            // The whole query, with the tracking type appended, is Base64-encoded as one string.
            // The type is the AdEventType ordinal, so reordering that enum changes the codes that
            // get sent.
            String encodedData = IgawBase64.encodeString(metaData + "&trackingTypeCode=" + actionType);

            // Nothing is sent when useRecommendServer is true. Every call in this class passes
            // false.
            if(!useRecommendServer) {
                // The reply comes back to onNetResponseListener with type 8, and that method
                // ignores it. Exceptions are swallowed, so tracking never interrupts the ad flow.
                eventTracker.reportEvent(8, encodedData, this);
            }

        } catch(Exception e) {}

    }
    
    /**
     * Runs interstitial ad with configured mediation.
     */
    private void runInterstitialAd(String spotKey) {

        try {

            // The spot is recorded in the manager under "Interstitial" and kept locally, because
            // later callbacks and tracking look up the network by currentSpotKey.
            campaignManager.setSpotKey("Interstitial", spotKey);
            currentSpotKey = spotKey;

            if(campaignManager.hasMediations(spotKey)) {

                String networkName = campaignManager.getMediationName(spotKey, mediationIndex);

                AdLog.log(logTag, "runInterstitialAd()/networkName : " + networkName, 2, false);

                // Stops the previous adapter only when this network differs from the last one run.
                // lastNetworkName is updated after this call, so the comparison uses the previous
                // run.
                stopAdapter(false, networkName);

                lastNetworkName = networkName;

                // A server-to-server network is run through the IGAW adapter with the network name
                // as its second argument and gets no REQUEST tracking. Other networks get their
                // own adapter and a REQUEST event before showing.
                if(campaignManager.isServerToServer(networkName, spotKey)) {
                    AdLog.log(logTag, "run campaign InterstitialAd()/" + networkName, 3, false);
                    AdLog.log(logTag, "spotkey : " + spotKey, 3, false);
                    currentAdapter = NetworkAdapterFactory.getInterstitialAdapter(context, "IGAW", networkName, spotKey);
                    // A null adapter makes the method return without notifying any listener.
                    if(currentAdapter == null) return;
                    currentAdapter.showInterstitial(context);
                } else {
                    AdLog.log(logTag, "run mediation InterstitialAd()/" + networkName, 3, false);
                    currentAdapter = NetworkAdapterFactory.getInterstitialAdapter(context, networkName, "", spotKey);
                    if(currentAdapter == null) return;
                    sendTracking(networkName, false, AdEventType.REQEUST.ordinal());
                    currentAdapter.showInterstitial(context);
                }

            } else {

                AdLog.log(logTag, "run campaign InterstitialAd()/IGAW", 3, false);

                // With no mediation list, the IGAW adapter runs only if the spot has ads;
                // otherwise the failure is reported with code 5002.
                if(campaignManager.hasAds(spotKey, "Interstitial")) {
                    currentAdapter = NetworkAdapterFactory.getInterstitialAdapter(context, "IGAW", "IGAW", spotKey);
                    if(currentAdapter == null) return;
                    currentAdapter.showInterstitial(context);
                } else if(eventListener != null) {
                    eventListener.OnInterstitialReceiveFailed(new DAErrorCode(5002));
                }

            }

        } catch(Exception e) {}

    }
    
    /**
     * Resets internal state for new ad request.
     */
    private void resetState() {
        // Called by both constructors and by releaseAd. It sets isAdLoaded to true, while
        // startNextMediation sets it to false.
        this.mediationIndex = 0;
        failedIndex = -1;
        isAdLoaded = true;
        adRequested = false;
    }
    
    /**
     * Callback when interstitial ad is closed.
     */
    @Override
    public void OnInterstitialClosed() {
        if(eventListener != null) {
            eventListener.OnInterstitialClosed();
        }

    }
    
    /**
     * Callback when interstitial ad fails to load.
     */
    @Override
    public void OnInterstitialReceiveFailed(DAErrorCode errorCode) {

        // Only the first failure of a pass is recorded, so startNextMediation can tell when the
        // cycle has come back to where failures began.
        if(failedIndex == -1) {
            failedIndex = mediationIndex;
        }

        // Tracking goes to the network at the current index, and server-to-server networks are
        // skipped.
        String networkName = campaignManager.getMediationName(currentSpotKey, mediationIndex);

        if(!campaignManager.isServerToServer(networkName, currentSpotKey)) {
            sendTracking(networkName, false, AdEventType.IMPRESSION_FAIL.ordinal());
        }

        if(eventListener != null) {
            eventListener.OnInterstitialReceiveFailed(errorCode);
        }

    }
    
    /**
     * Callback when interstitial ad loads successfully.
     */
    @Override
    public void OnInterstitialReceiveSuccess() {
        // A success clears the recorded failure, so the next pass starts counting again.
        failedIndex = -1;
        campaignManager.setBannerEnabled(false);

        String networkName = campaignManager.getMediationName(currentSpotKey, mediationIndex);

        if(!campaignManager.isServerToServer(networkName, currentSpotKey)) {
            sendTracking(networkName, false, AdEventType.IMPRESSION.ordinal());
        }
        if(eventListener != null) {
            eventListener.OnInterstitialReceiveSuccess();
        }

    }
    
    /**
     * Releases ad resources and stops adapter.
     */
    public void releaseAd() {
        // Stops the running adapter whatever its network, then resets the index, the failure
        // marker and the flags.
        stopAdapter(true, "");
        resetState();
    }


    public void showIgawAd(Context context, String adSpotHash) {
        // Works only after loadIgawAd has created igawAdapter. Otherwise it reports code 200 to
        // adCallback, or logs when no callback is stored either.
        if(igawAdapter != null) {
            igawAdapter.showIgawInterstitialAd(context, adSpotHash);
        } else {
            if(adCallback != null) {
                adCallback.onShowFailed(new DAErrorCode(200));
            } else {
                AdLog.log(logTag, "showIgawInterstitialAd >> Ad is not ready", 2, true);
            }
        }
    }

    public void loadIgawAd(final Context context, final String adSpotHash, InterstitialLoadListener listener) {

        try {
            final QueryBuilderFactory configProvider = QueryBuilderFactory.getInstance();

            // When the SDK is not ready, this method reschedules itself every 200 ms on a Handler
            // bound to the calling thread's Looper, and stores the listener only on the attempt
            // that proceeds.
            if(!configProvider.isSdkReady()) {
                final Handler handler = new Handler();
                final InterstitialLoadListener callbackListener = listener;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadIgawAd(context, adSpotHash, callbackListener);
                    }
                }, 200);

                AdLog.log(logTag, "loadIgawInterstitialAd >> sdk initializing...", 2, true);
                return;
            }

            adCallback = listener;

            // Each load replaces any earlier adapter with a new one.
            igawAdapter = new IgaworksAdapter("IGAW", adSpotHash);
            igawAdapter.loadIgawInterstitialAd(context, adSpotHash);
        } catch(Exception e) {
            // Any exception is reported to the listener passed in, even if it was not stored yet.
            if(listener != null) listener.onLoadFailed(new DAErrorCode(200));

        }
    }

    /**
     * Does nothing when no adCallback has been stored; onShowFailed, onAdDisplayed, onAdClicked
     * and onAdClosed are forwarded the same way by the methods below.
     */
    public void notifyLoadFailed(DAErrorCode errorCode) {
        if(adCallback != null) {
            adCallback.onLoadFailed(errorCode);
        }
    }


    
    public void setEventListener(IInterstitialEventCallbackListener listener) {
        this.eventListener = listener;
    }
    
    /**
     * Displays the interstitial ad for the specified spot.
     * 
     * @param spotKey Ad spot key to display
     */
    public void showInterstitialAd(String spotKey) {

        try {

            // This local shadows the configProvider field and only serves the readiness check.
            final QueryBuilderFactory configProvider = QueryBuilderFactory.getInstance();

            if(!configProvider.isSdkReady()) {
                // SpotStartTask polls on a new thread and then calls this method again, so the
                // retried call runs on that background thread.
                new Thread(new SpotStartTask(this, spotKey)).start();
            } else {

                AdLog.log(logTag, "showInterstitialAd spotkey : " + spotKey, 2, true);

                if(!campaignManager.isSpotInitialized(spotKey)) {
                    // The reply arrives as type 2 in onNetResponseListener, which leads to
                    // handleResponse and then runInterstitialAd. The index is reset to 0 before
                    // the reply arrives.
                    eventTracker.requestCampaign(2, null, spotKey, this);
                    campaignManager.setBannerEnabled(true);
                    mediationIndex = 0;
                } else {
                    // An initialised spot runs at once with the current mediationIndex, which
                    // startNextMediation may already have advanced.
                    runInterstitialAd(spotKey);
                }

            }

        } catch(Exception e) {}

    }
    
    /**
     * Tracks ad click event.
     */
    public void trackClick(String networkName, boolean useRecommendServer) {
        // A click is tracked for networks that are not server-to-server, or for any network when
        // useRecommendServer is true.
        if(!campaignManager.isServerToServer(networkName, currentSpotKey) || useRecommendServer) {
            sendTracking(networkName, false, AdEventType.CLICK.ordinal());
        }
    }
    
    /**
     * Stops current adapter.
     */
    public void stopAdapter(boolean stopAll, String networkName) {
        try {
            // With stopAll the adapter is stopped unconditionally; otherwise only when networkName
            // differs from lastNetworkName. Exceptions from stopping are swallowed.
            if(stopAll) {
                if(currentAdapter != null){
                    currentAdapter.stopInterstitial();
                }
            } else if(currentAdapter != null && !networkName.equals(lastNetworkName)){
                currentAdapter.stopInterstitial();
            }
        } catch(Exception e) {}
    }
    
    /**
     * Starts next mediation in the chain.
     */
    public void startNextMediation() {

        try {

            Log.d(logTag, "startNextBanner currentInterstitialMediationIndex : " + mediationIndex);

            isAdLoaded = false;
            // isAdLoaded is set false and passed to setNativeEnabled before the index moves.
            campaignManager.setNativeEnabled(isAdLoaded);
            // The index wraps to 0 after the last entry. With 3 entries the order is 0, 1, 2, 0.
            // The bound comes from the spot config's mediation list size.
            if(mediationIndex >= (campaignManager.getSpotConfig(currentSpotKey).getMediations().size() - 1)) {
                mediationIndex = 0;
            } else {
                mediationIndex ++;
            }

            // Example with 3 entries where index 1 failed first: the index steps to 2, then 0,
            // then 1, which equals failedIndex. At that point the adapter is stopped and code 5002
            // goes through OnInterstitialReceiveFailed, which also sends IMPRESSION_FAIL tracking
            // for that network.
            if(failedIndex == mediationIndex) {
                stopAdapter(true, "");
                OnInterstitialReceiveFailed(new DAErrorCode(5002));
                campaignManager.setBannerEnabled(false);
            } else {
                // Otherwise showInterstitialAd runs again for the same spot; for an initialised
                // spot it goes straight to runInterstitialAd with the new index.
                showInterstitialAd(currentSpotKey);
            }

        } catch(Exception e) {
            AdLog.log(logTag, "error" + e.getMessage(), 2, true);
        }

    }

    public void notifyShowFailed(DAErrorCode errorCode) {
        if(adCallback != null) {
            adCallback.onShowFailed(errorCode);
        }
    }

    public void notifyAdDisplayed() {
        if(adCallback != null) {
            adCallback.onAdDisplayed();
        }
    }

    public void notifyAdClicked() {

        if(adCallback != null) {
            adCallback.onAdClicked();
        }
    }

    public void notifyAdClosed() {

        if(adCallback != null) {
            adCallback.onAdClosed();
        }
    }

    /**
     * Callback for network response.
     */
    @Override
    public void onNetResponseListener(int requestType, String jsonResponse, String requestKey, boolean hasError) {
        // Only type 2, the campaign request from showInterstitialAd, is handled; tracking replies
        // of type 8 are ignored.
        if(requestType == 2) {
            handleResponse(jsonResponse, requestKey, hasError);
        }
    }
}
