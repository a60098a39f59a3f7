/*
 * Holds per-device ad request parameters (media key, market info, advertising ID, opt-out,
 * location, call counter). It combines them with values read at call time from build info,
 * telephony, the display, the locale and shared preferences to produce a campaign query string.
 * The two builders share most steps. buildQueryString detects orientation itself and counts the
 * call only on request, while buildLandscapeQueryString takes orientation from its caller and
 * always counts. QueryBuilderFactory fills the key, market and location fields, and AdIdCallback
 * sets the advertising ID and opt-out.
 */
package com.igaworks.displayad.ending;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.igaworks.displayad.common.SdkInfo;

import java.net.URLEncoder;
import java.util.Locale;

public class CampaignQueryBuilder {
	/**
	 * These names are sent verbatim as query keys.
	 */
	private final String mediaKeyName = "mediaKey";
	private final String spotKeyName = "spotKey";
	private final String adNetworkNameKey = "adNetworkName";
	private final String advertisingIdKey = "androidAdvertisingID";
	private final String sdkVersionKey = "sdkVersion";
	private final String modelKey = "model";
	private final String platformTypeKey = "platformType";
	private final String osVersionKey = "osVersion";
	private final String deviceTypeKey = "deviceType";
	private final String vendorKey = "vendor";
	private final String carrierKey = "carrier";
	private final String heightKey = "height"; 
	private final String widthKey = "width"; 
	private final String orientationKey = "orientation"; 
	private final String latitudeKey = "latitude"; 
	private final String longitudeKey = "longitude";
	private final String ageKey = "age";
	private final String genderKey = "gender";
	private final String countryKey = "country";
	private final String languageKey = "language";
	private final String callCountKey = "callCount";
	/**
	 * Set by AdIdCallback from the limit-ad-tracking flag and sent as "true" or "false".
	 */
	private final String optOutKey = "android_opt_out_enabled";
	
	/**
	 * The last values read from preferences; getAge and getGender reload them on every call, so
	 * these initial values are not what gets sent.
	 */
	private String age = "", gender= "";
	private String mediaKeyValue ="", marketInfo = "";
	/**
	 * Empty until AdIdCallback sets it or a builder loads the saved ID; once non-empty, the
	 * builders stop reading preferences for it.
	 */
	private String androidAdvertisingId = "";
	/**
	 * Both coordinates stay 0.0 until a caller sets them and are then sent as "0.0".
	 */
	private double latitude;
	private double longitude;
	/**
	 * Starts at 1. Each counted query sends the current value and then adds one, so queries after
	 * a reset send 1, 2, 3 and so on.
	 */
	private int callCount = 1;
	private boolean optOut = false;

	
	/**
	 * Display of the default window manager; the builders read its height, width and rotation.
	 */
	private Display getDisplay(Context context){
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
	}
	
	public String getLongitude(){
		// Concatenating with "" gives Java's double text, for example 37.5 becomes "37.5" and the
		// default becomes "0.0".
		return longitude + "";
	}
	
	/**
	 * Returns key=value pairs joined by "&", with no leading "?". Only the model and carrier name
	 * are URL-encoded; every other value is appended as it is. callCount is sent and advanced only
	 * when incrementCall is true.
	 */
	public String buildQueryString(Context c, String adNetworkName,
			String adSpotKey, boolean incrementCall) {
		String campaignQuery;
		campaignQuery = mediaKeyName + "=" + getMediaKey();
		campaignQuery += "&" + spotKeyName + "=" + adSpotKey;

		// An empty field triggers loading the saved ID from shared preferences into the field, so
		// later calls reuse it. If none is saved, the key is still sent with an empty value; if
		// reading throws, the key is left out.
		if (androidAdvertisingId != null && androidAdvertisingId.length() > 0) {	
			campaignQuery += "&" +  advertisingIdKey + "=" + androidAdvertisingId;
		}
		else{
		    // AdvertisingeID 정보를 얻는다.
			try{
				SharedPreferences sp = c.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
				androidAdvertisingId = sp.getString("google_ad_id", "");
				
				if(androidAdvertisingId != null && androidAdvertisingId.length() > 0){
					campaignQuery += "&" +  advertisingIdKey + "=" + androidAdvertisingId;
				}else{
					campaignQuery += "&" +  advertisingIdKey + "=";
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		campaignQuery += "&" + optOutKey + "=" + this.optOut;
		
	    campaignQuery += "&" + sdkVersionKey + "=" + SdkInfo.SDK_VERSION;
		
		String model = ""; 
		// A null or empty model is replaced with an empty string, so encode always gets a non-null
		// value.
		if(Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			model = Build.MODEL;
		}
		campaignQuery += "&" +  modelKey + "=" + URLEncoder.encode(model);
		
		campaignQuery += "&" +  platformTypeKey + "=" + "android";
		String osV = "";
		if(Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase("")) {
			osV = Build.VERSION.RELEASE;
		}
		// The release is prefixed with "a_", for example release 9 is sent as "a_9".
		campaignQuery += "&" +  osVersionKey + "=" + "a_" + osV;
		
//		for tablet mode
		if(isTablet(c))
			campaignQuery += "&" +  deviceTypeKey + "=tablet";
		else
			campaignQuery += "&" +  deviceTypeKey + "=phone";
		
		// The vendor parameter carries the market info that init stores (e.g. "google"). It is not
		// the adSpotKey argument.
		campaignQuery += "&" +  vendorKey + "=" + getMarketInfo();
		
		String carrierName = "";
		try {
			TelephonyManager t = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (t == null) {
				carrierName = "";
			} else {
				carrierName = t.getNetworkOperatorName();
			}

			// A missing telephony service and a null or empty operator name all become "unknown";
			// if the lookup throws, an empty name is sent.
			if (carrierName == null || carrierName.equalsIgnoreCase("")) {
				carrierName = "unknown";
			}
		} catch (Exception e) {
		}

		// Encoding keeps spaces and symbols in operator names from splitting the query, for
		// example a space becomes "+".
		String carrierEncodedName = URLEncoder.encode(carrierName);
		campaignQuery += "&" +  carrierKey + "=" + carrierEncodedName;

		Display display = getDisplay(c);
		// Pixel size of the default display, read at call time.
		campaignQuery += "&" +  heightKey + "=" + display.getHeight();
		campaignQuery += "&" +  widthKey + "=" + display.getWidth();

		try {
			Configuration config = ((Activity)c).getResources().getConfiguration();
			// A null configuration or any orientation other than portrait is reported as
			// landscape.
			if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				campaignQuery += "&" +  orientationKey + "=portrait";
			}else{
				campaignQuery += "&" +  orientationKey + "=landscape";
			}
		} catch (Exception e) {
			// Not an Activity: fall back to the display rotation
			int screenOrientation = display.getRotation();
			// Rotations of 0 and 180 degrees from the device's natural orientation count as
			// portrait, and 90 and 270 as landscape.
			if (screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_180){
				campaignQuery += "&" +  orientationKey + "=portrait";
			}else{
				campaignQuery += "&" +  orientationKey + "=landscape";
			}
		}
		campaignQuery += "&" +  latitudeKey + "=" + getLatitude();
		campaignQuery += "&" +  longitudeKey + "=" + getLongitude();
		// Age and gender are reread from preferences here; age defaults to empty and gender to
		// "3".
		campaignQuery += "&" +  ageKey + "=" + getAge(c);
		campaignQuery += "&" +  genderKey + "=" + getGender(c);
		
		// Country and language come from the JVM default locale, for example Korean in Korea gives
		// country=KR and language=ko.
		Locale sysLocale = Locale.getDefault();
		campaignQuery += "&" +  countryKey + "=" + sysLocale.getCountry();
		campaignQuery += "&" +  languageKey + "=" + sysLocale.getLanguage(); 
		
		// The network name is optional and sent only when non-empty.
		if(adNetworkName != null && adNetworkName.length() > 0)
		{
			campaignQuery += "&" +  adNetworkNameKey + "=" + adNetworkName;
		}
		
		// The counter is sent before it is advanced, so the first counted query after a reset
		// sends callCount=1 and leaves the counter at 2.
		if(incrementCall)
		{
			campaignQuery += "&" +  callCountKey + "=" + getCallCount();
			incrementCallCount();
		}
		
		return campaignQuery;
	}
	

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMediaKey(String mediaKey){
		mediaKeyValue = mediaKey;
	}
	
	public void setOptOut(boolean optOut) {
		this.optOut = optOut;
	}

	/**
	 * Example: a shorter side of 1080 px at 420 dpi gives 1080/420 = 2, so the device is a phone;
	 * 1600 px at 320 dpi gives 5, so it is a tablet. Because the division truncates, the shorter
	 * side needs at least three times the density in pixels to count as a tablet.
	 */
	protected boolean isTablet(Context c) {

		int density = c.getResources().getDisplayMetrics().densityDpi;
		int defaultWidth = Math.min(c.getResources().getDisplayMetrics().widthPixels, c.getResources().getDisplayMetrics().heightPixels);
		// integer division: the shorter side in whole inches
		float screenInch = defaultWidth / density;
		
		return screenInch > 2;
	}


	public String getLatitude(){
		return latitude + "";
	}

	/**
	 * Returns the saved gender, or "3" when none is stored, and caches it in the field.
	 */
	public String getGender(Context context) {
        SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
	    gender = sp.getString("adpopcorn_sdk_gender", "3");
		return gender;
	}


	/**
	 * Sends the same parameters in the same order as buildQueryString, except that orientation
	 * comes from isPortrait instead of the device and callCount is always sent and advanced.
	 */
	public String buildLandscapeQueryString(Context c, String adNetworkName,
			String adSpotKey, boolean isPortrait) {
		String campaignQuery;
		campaignQuery = mediaKeyName + "=" + getMediaKey();
		campaignQuery += "&" + spotKeyName + "=" + adSpotKey;
		
		if (androidAdvertisingId != null && androidAdvertisingId.length() > 0) {	
			campaignQuery += "&" +  advertisingIdKey + "=" + androidAdvertisingId;
		}
		else{
		    // AdvertisingeID 정보를 얻는다.
			try{
				SharedPreferences sp = c.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
				androidAdvertisingId = sp.getString("google_ad_id", "");
				
				if(androidAdvertisingId != null && androidAdvertisingId.length() > 0){
					campaignQuery += "&" +  advertisingIdKey + "=" + androidAdvertisingId;
				}else{
					campaignQuery += "&" +  advertisingIdKey + "=";
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		campaignQuery += "&" + optOutKey + "=" + this.optOut;
		
	    campaignQuery += "&" + sdkVersionKey + "=" + SdkInfo.SDK_VERSION;
		
		String model = ""; 
		if(Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			model = Build.MODEL;
		}
		campaignQuery += "&" +  modelKey + "=" + URLEncoder.encode(model);
		
		campaignQuery += "&" +  platformTypeKey + "=" + "android";
		String osV = "";
		if(Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase("")) {
			osV = Build.VERSION.RELEASE;
		}
		campaignQuery += "&" +  osVersionKey + "=" + "a_" + osV;
		
//		for tablet mode
		if(isTablet(c))
			campaignQuery += "&" +  deviceTypeKey + "=tablet";
		else
			campaignQuery += "&" +  deviceTypeKey + "=phone";
		
		campaignQuery += "&" +  vendorKey + "=" + getMarketInfo();

		String carrierName = "";
		try {
			TelephonyManager t = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (t == null) {
				carrierName = "";
			} else {
				carrierName = t.getNetworkOperatorName();
			}

			if (carrierName == null || carrierName.equalsIgnoreCase("")) {
				carrierName = "unknown";
			}
		} catch (Exception e) {
		}

		String carrierEncodedName = URLEncoder.encode(carrierName);
		campaignQuery += "&" +  carrierKey + "=" + carrierEncodedName;

		Display display = getDisplay(c);
		campaignQuery += "&" +  heightKey + "=" + display.getHeight();
		campaignQuery += "&" +  widthKey + "=" + display.getWidth();
		if(isPortrait) {
			campaignQuery += "&" +  orientationKey + "=portrait";
		}else{
			campaignQuery += "&" +  orientationKey + "=landscape";
		}
	
		campaignQuery += "&" +  latitudeKey + "=" + getLatitude();
		campaignQuery += "&" +  longitudeKey + "=" + getLongitude();
		campaignQuery += "&" +  ageKey + "=" + getAge(c);
		campaignQuery += "&" +  genderKey + "=" + getGender(c);
		
		Locale sysLocale = Locale.getDefault();
		campaignQuery += "&" +  countryKey + "=" + sysLocale.getCountry();
		campaignQuery += "&" +  languageKey + "=" + sysLocale.getLanguage(); 
		
		if(adNetworkName != null && adNetworkName.length() > 0)
		{
			campaignQuery += "&" +  adNetworkNameKey + "=" + adNetworkName;
		}
		
		campaignQuery += "&" +  callCountKey + "=" + getCallCount();
		incrementCallCount();
		
		return campaignQuery;
	}


	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	public void setMarketInfo(String marketInfo) {
		this.marketInfo = marketInfo;
	}


	public String getMediaKey() {
		return mediaKeyValue;
	}


	/**
	 * Returns the saved age or an empty string; QueryBuilderFactory.getAgePref reads the same key
	 * but defaults to "0".
	 */
	public String getAge(Context context) {
        SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
	    age = sp.getString("adpopcorn_sdk_age", "");
		return age;
	}


	/**
	 * A null or empty value makes the builders fall back to the ID saved in preferences.
	 */
	public void setAndroidAdvertisingId(String s_ADID) {
		androidAdvertisingId = s_ADID;
	}


	public String getMarketInfo() {
		return marketInfo;
	}


	public String getAndroidAdvertisingId() {
		return androidAdvertisingId;
	}

	public int getCallCount()
	{
		return callCount;
	}
	
	/**
	 * QueryBuilderFactory.init calls this, so each init restarts numbering at 1.
	 */
	public void resetCallCount(){
		callCount = 1;
	}
	
	public void incrementCallCount()
	{
		callCount++;
	}
	
}
