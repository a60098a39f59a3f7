/*
 * Acts as the shared display-ad controller, with one static instance, per-spot caches of banner,
 * interstitial, popup and ending ad objects, and one CampaignQueryBuilder of request parameters.
 * init reads the media key and market info from the manifest, resets the call counter, clears
 * saved spot-key state, sets the static flags and starts AdIdThread. That thread later sets
 * adIdReady and clears initializing. ensureInitialized, also reached through obtain, reruns init
 * only while the ID is not ready and no init is running. destroy empties every cache and releases
 * shared loaders.
 */
package com.igaworks.displayad.ending;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.ImageLoader;
import com.igaworks.displayad.common.SdkInfo;

import java.util.HashMap;
import java.util.Iterator;

public class QueryBuilderFactory {
	
	/**
	 * Set false at the start of init and true by AdIdThread, AdIdCallback or the timeout path;
	 * ensureInitialized checks it before starting init.
	 */
	private boolean adIdReady = false;
	/**
	 * Both static flags are reset by every constructor through initDefaults; init sets adEnabled
	 * from its igawAdid argument.
	 */
	public static boolean adEnabled = false;
	public static boolean debugMode = false;
	
	static String logTag = "IgawDisplayAdSpotController";
	
	/**
	 * True while an init is in flight; the ID thread and its callback clear it, and until then
	 * ensureInitialized starts no second init.
	 */
	boolean initializing = false;
	private Context context;

	
	/**
	 * Caches keyed by spot key and shared by all instances. Each getter creates and stores an
	 * object on first use, returns the same one afterwards, and destroy empties them.
	 */
	private static HashMap adCache = new HashMap();
	private static HashMap interstitialCache = new HashMap();
	private static HashMap popupCache = new HashMap();
	private static HashMap endingCache = new HashMap();
	
	/**
	 * Assigned in initDefaults, so any constructor call replaces the shared instance, not only
	 * getInstance and obtain.
	 */
	private static QueryBuilderFactory instance = null;
	private double latitude;
	private boolean sensorLandscapeDefault = false;
	private double longitude;
	/**
	 * Created by the Context constructor or by init; after the no-argument constructor it stays
	 * null until init runs.
	 */
	CampaignQueryBuilder deviceParams;

	public QueryBuilderFactory() {
		initDefaults();
	}
	
	/**
	 * Stores the context used later for preferences and the package manager, and starts the image
	 * loader with it.
	 */
	public QueryBuilderFactory(Context context) {
		this.context = context;
		initDefaults();
		
		deviceParams = new CampaignQueryBuilder();
        
		ImageLoader.init(this.context);
	}

	/**
	 * A cached banner is pointed at the new context; a spot seen for the first time gets a new
	 * BannerAd built with this context.
	 */
	public static BannerAd getAd(Context context, String spotKey) {
		if (adCache == null) {
			adCache = new HashMap();
		}
		BannerAd ad;
		if (adCache.containsKey(spotKey)) {
			ad = (BannerAd) adCache.get(spotKey);
			ad.setContext(context);
		} else {
			ad = new BannerAd(context);
			adCache.put(spotKey, ad);
		}
		return ad;
	}
	/**
	 * A cached banner keeps whatever context it already had.
	 */
	public static BannerAd getAd(String spotKey) {
		if (adCache == null) {
			adCache = new HashMap();
		}
		BannerAd ad;
		if (adCache.containsKey(spotKey)) {
			ad = (BannerAd) adCache.get(spotKey);
		} else {
			ad = new BannerAd();
			adCache.put(spotKey, ad);
		}
		return ad;
	}
	
	
	/**
	 * Unlike obtain, this never calls init.
	 */
	public static QueryBuilderFactory getInstance(){
		if(instance == null)
			instance = new QueryBuilderFactory();
		return instance;
	}
	
	/**
	 * Only the first call creates the instance with c; every call hands c to ensureInitialized,
	 * which makes it the stored context.
	 */
	public static QueryBuilderFactory obtain(Context c, boolean isIgawAdid) {
		if (instance == null) {
			instance = new QueryBuilderFactory(c);
		}

		instance.ensureInitialized(c, isIgawAdid);
        return instance;
    }
	
	/**
	 * The context is used only when the manager is first created; a cached manager is returned
	 * unchanged. The popup and ending getters follow the same rule.
	 */
	public static InterstitialAdManager getInterstitialAdManager(Context context,
			String spotKey) {
		if (interstitialCache == null) {
			interstitialCache = new HashMap();
		}
		InterstitialAdManager manager;
		if (interstitialCache.containsKey(spotKey)) {
			manager = (InterstitialAdManager) interstitialCache.get(spotKey);
		} else {
			manager = new InterstitialAdManager(context);
			interstitialCache.put(spotKey, manager);
		}
		return manager;
	}
	
	public static InterstitialAdManager getInterstitialAdManager(
			String spotKey) {
		if (interstitialCache == null) {
			interstitialCache = new HashMap();
		}
		InterstitialAdManager manager;
		if (interstitialCache.containsKey(spotKey)) {
			manager = (InterstitialAdManager) interstitialCache.get(spotKey);
		} else {
			manager = new InterstitialAdManager();
			interstitialCache.put(spotKey, manager);
		}
		return manager;
	}
	
	public static PopupAdManager getPopupAdManager(Context context,
			String spotKey) {
		if (popupCache == null) {
			popupCache = new HashMap();
		}
		PopupAdManager manager;
		if (popupCache.containsKey(spotKey)) {
			manager = (PopupAdManager) popupCache.get(spotKey);
		} else {
			manager = new PopupAdManager(context);
			popupCache.put(spotKey, manager);
		}
		return manager;
	}
	
	public static EndingAdManager getEndingAdManager(Context context,
			String spotKey) {
		if (endingCache == null) {
			endingCache = new HashMap();
		}
		EndingAdManager manager;
		if (endingCache.containsKey(spotKey)) {
			manager = (EndingAdManager) endingCache.get(spotKey);
		} else {
			manager = new EndingAdManager(context);
			endingCache.put(spotKey, manager);
		}
		return manager;
	}
	
	/**
	 * Runs in both constructors: registers this object as the shared instance, sets latitude and
	 * longitude to -1000 until setLocation runs, and turns both static flags off.
	 */
	private void initDefaults() {
		instance = this;
		
		latitude = -1000;
		longitude = -1000;
        
        adEnabled = false;
        debugMode = false;
	}
	
	// Debug mode is also on when the debug package is installed
	private void detectDebugPackage(boolean isDebug) {
	
			// With isDebug false, getApplicationInfo throws NameNotFoundException unless the named
			// package is installed, and the catch then sets debugMode to false.
			try {
				if (isDebug == true) {
					debugMode = true;
				} else {
					context.getPackageManager().getApplicationInfo(
							"com.igaworks.adpopcorn.debug", 0);
					debugMode = true;
				}
			} catch (Exception e) {
				debugMode = isDebug;
			}
		}
	
	/**
	 * Resets each cached banner and then empties the map; an exception stops the remaining resets
	 * and skips the clear.
	 */
	private void clearAdCache(){
		try {
			Iterator it = adCache.keySet().iterator();
			
			while(it.hasNext()){
				BannerAd ad = (BannerAd)adCache.get(it.next());
				ad.reset();
				
			}
			
			adCache.clear();
		} catch (Exception e) {
			
		}
			
		
	}
	
	private void clearInterstitialCache(){
		try {
			Iterator it = interstitialCache.keySet().iterator();
			
			while(it.hasNext()){
				InterstitialAdManager manager = (InterstitialAdManager)interstitialCache.get(it.next());
				manager.releaseAd();
				
			}
			
			interstitialCache.clear();
		} catch (Exception e) {
			
		}
			
		
	}
	
	private void clearPopupCache(){
		try {
			Iterator it = popupCache.keySet().iterator();
			
			while(it.hasNext()){
				PopupAdManager manager = (PopupAdManager)popupCache.get(it.next());
				manager.reset();
				
			}
			
			popupCache.clear();
		} catch (Exception e) {
			
		}
			
		
	}
	
	private void clearEndingCache(){
		try {
			Iterator it = endingCache.keySet().iterator();
			
			while(it.hasNext()){
				EndingAdManager manager = (EndingAdManager)endingCache.get(it.next());
				manager.clearAds();
				
			}
			
			endingCache.clear();
		} catch (Exception e) {
			
		}
			
		
	}
	
	/**
	 * Empties the spot-key preference file; init and destroy both call this.
	 */
	private void clearSpotKeyPrefs(){
		try {
			SharedPreferences sp = context.getSharedPreferences("da_spotkey_init_sp", Context.MODE_PRIVATE);
			Editor e = sp.edit();
			e.clear().commit();
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * The local copy is stored first, so it survives if forwarding to deviceParams throws, for
	 * example while deviceParams is still null.
	 */
	public void setLocation(double lat, double lng){
		try {
			this.latitude = lat;
			this.longitude = lng;
			deviceParams.setLongitude(this.longitude);
			deviceParams.setLatitude(this.latitude);
		} catch (Exception e) {
		}
    }
	
	/**
	 * Stored in seconds and read back by getRefreshRate.
	 */
	public void setRefreshRate(int seconds) {
	
			try {
				SharedPreferences prefs = context.getSharedPreferences("adpopcorn_da_sp",
				        Context.MODE_PRIVATE);
				Editor edt = prefs.edit();
				edt.putInt("refresh_rate", seconds);
				edt.commit();
			} catch (Exception e) {
			}
		}
	
	/**
	 * adIdReady and initializing are set before anything else so ensureInitialized cannot start a
	 * second init meanwhile. The ID thread starts last, after the builder has its keys.
	 */
	public void init(Context c, boolean igawAdid, boolean debug) {
		setAdIdReady(false);
		initializing = true;
		String media_key = "", market_info = "";

		try {
			ApplicationInfo ai = c.getPackageManager()
					.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			// Without manifest meta-data an empty Bundle is used, so the lookups below simply
			// miss.
			if(ai.metaData == null)
				ai.metaData = new Bundle();

			// The first key name wins when both are present; without either, the media key stays
			// empty.
			if(ai.metaData.containsKey("igaworks_app_key"))
				media_key = ai.metaData.get("igaworks_app_key")+ "";
			else if(ai.metaData.containsKey("adPOPcorn_media_key"))
				media_key = ai.metaData.get("adPOPcorn_media_key") + "";
		
			if(ai.metaData.containsKey("igaworks_market_info"))
				market_info = ai.metaData.get("igaworks_market_info")+ "";
			else if(ai.metaData.containsKey("adPOPcorn_market_info"))
				market_info = ai.metaData.get("adPOPcorn_market_info") + "";
			else{
				market_info = "google";
			}
		}catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(deviceParams == null)
			deviceParams = new CampaignQueryBuilder();
        deviceParams.setMediaKey(media_key);
        deviceParams.setMarketInfo(market_info);
        deviceParams.resetCallCount();

        clearSpotKeyPrefs();
        
		adEnabled = igawAdid;
		detectDebugPackage(debug);
		
		AdLog.log(logTag, "Init DA SDK Version " + SdkInfo.SDK_VERSION, Log.DEBUG, true);
		
		new AdIdThread(this, c).start();
		
		
	}
	
	/**
	 * The in-memory default is updated before the write, so isSensorLandscapeEnabled still falls
	 * back to the new value if persisting fails.
	 */
	public void setSensorLandscapeEnabled(boolean enabled) {
		
			sensorLandscapeDefault = enabled;
			try {
				SharedPreferences prefs = context.getSharedPreferences("adpopcorn_da_sp",
				        Context.MODE_PRIVATE);
				Editor edt = prefs.edit();
				edt.putBoolean("sensor_landscape_enable", enabled);
				edt.commit();
			} catch (Exception e) {
			}
		}
	
	
	public CampaignQueryBuilder getDeviceParams(){
		return deviceParams;
	}
	
	/**
	 * Always replaces the stored context. init runs only when isIgawAdid is false, the ID is not
	 * ready and no init is pending, and it then runs with both flags false.
	 */
	public void ensureInitialized(Context c, boolean isIgawAdid) {
		this.context = c;
		if (isIgawAdid == false && adIdReady == false && initializing == false)
			init(c, false, false);
	}
	
	public void setAdIdReady(boolean isReady) {
		adIdReady = isReady;
	}
	
	
	/**
	 * The shared instance and deviceParams are kept; only caches, saved spot-key state, the
	 * adapter instance and the image loader are released.
	 */
	public void destroy() {
		 
		AdLog.log(logTag, "Destory DA SDK Version " + SdkInfo.SDK_VERSION, Log.DEBUG, true);
			clearSpotKeyPrefs();
			NetworkAdapterFactory.destroyAdapterInstance();
			clearAdCache();
			clearInterstitialCache();
			clearPopupCache();
			clearEndingCache();
			ImageLoader.release();
		 
	}
	
	/**
	 * Only banner ads are cleared; the other three caches are left as they are.
	 */
	public void clearAds() {
		clearAdCache();
	}
	
	/**
	 * Gives 60 seconds when nothing is stored or the read fails, for example when no context has
	 * been set.
	 */
	public int getRefreshRate() {
		int rate = 60;

		try {
			SharedPreferences prefs = context.getSharedPreferences("adpopcorn_da_sp",
			        Context.MODE_PRIVATE);
			rate = prefs.getInt("refresh_rate", 60);
		} catch (Exception e) {
		}
			
		return rate;
	}
	
	/**
	 * The stored value wins, and the in-memory flag is only the fallback.
	 */
	public boolean isSensorLandscapeEnabled() {
		boolean enabled = sensorLandscapeDefault;

		try {
			SharedPreferences prefs = context.getSharedPreferences("adpopcorn_da_sp",
			        Context.MODE_PRIVATE);
			enabled = prefs.getBoolean("sensor_landscape_enable", sensorLandscapeDefault);
		} catch (Exception e) {
		}
			
		return enabled;
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	/**
	 * Gender defaults to "3" when missing or unreadable, and getAgePref uses "0" the same way.
	 */
	public String getGenderPref(){
		String v = "3";
		
		try {
		
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE );
			v = sp.getString("adpopcorn_sdk_gender", "3");
			
		} catch (Exception e) {
			v = "3";
		}
		
		return v;
	}
	
	public String getAgePref(){
		String v = "0";
		
		try {
		
			SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE );
			v = sp.getString("adpopcorn_sdk_age", "0");
			
		} catch (Exception e) {
			v = "0";
		}
		
		return v;
	}

	public boolean isAdIdReady() {
		return adIdReady;
	}

}
