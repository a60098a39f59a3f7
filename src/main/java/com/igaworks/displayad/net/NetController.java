/*
 * Dispatches ad campaign requests and event reports onto worker threads and keeps the listeners
 * that receive their responses. requestCampaign and reportEvent first store the caller's listener
 * under the request's type code, then start a thread for the matching endpoint. ResponseNotifier
 * later looks up the listener by that code on the main thread. openFollowingRedirects is the
 * stream opener that the request threads share, and it follows redirects by hand.
 */
package com.igaworks.displayad.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.interfaces.NetResponseListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

public class NetController {
	Context context;
	/**
	 * Static and bound to the main looper, so every instance posts responses to the same
	 * main-thread queue.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Raw map from type code to listener, kept in insertion order. It holds one listener per type,
	 * so a later request of the same type replaces the earlier listener.
	 */
	LinkedHashMap listeners;

	public NetController(Context c) {
		context = c;
	}

	/**
	 * Sends a click impression or an ending screen failure report to the server.
	 */
	public void reportEvent(int Event_Type, String url, NetResponseListener l) {
		registerListener(Event_Type, l);

		switch (Event_Type) {
		case HttpGetThread.REPORT_ENDING_SCREEN_FAIL:
			ReportThread ser = new ReportThread(this,HttpGetThread.REPORT_ENDING_SCREEN_FAIL,
					"http://ads.example/DA/Tracking/TrackingService.svc/ReportEndingScreenFailBEQ",url);
			ser.start();
			break;
		// The impression URL is requested unchanged, because HttpGetThread adds no query for this
		// type.
		case HttpGetThread.CLICK_IMPRESSION:
			AdLog.log("GetHttpThread","Click Impression "+url,3,false);
			new HttpGetThread(this,HttpGetThread.CLICK_IMPRESSION, url,"","").start();
		default:
			break;
		}
	}

	/**
	 * Registers a listener for the server response of the given type.
	 * The oldest entry is dropped when more than 15 are already kept.
	 */
	public void registerListener(int Report_Type, NetResponseListener l){

		if (listeners == null){
			listeners = new LinkedHashMap();
		}
		// When 16 entries are held, the oldest is evicted before storing, which keeps at most 16.
		// Eviction happens even when Report_Type is already a key.
		if (listeners.size() > 15){
			int oldestKey = (Integer)listeners.keySet().iterator().next();
			listeners.remove(oldestKey);
		}
		// Storing under an existing key keeps that key's original position in the LinkedHashMap,
		// so re-registering does not make it the newest entry.
		if (listeners.get(Report_Type) == null || listeners.get(Report_Type) != l){
			listeners.put(Report_Type, l);
		}
	}

	/**
	 * Requests a campaign of the given type with an encoded query string.
	 */
	public void requestCampaign(int Campaign_Type,String queryParam,String spotKey, NetResponseListener l){
		HttpGetThread ser = null;
		registerListener(Campaign_Type, l);

		switch (Campaign_Type) {
		case HttpGetThread.GET_BANNER_AD:
			ser = new HttpGetThread(this,HttpGetThread.GET_BANNER_AD, "http://ads.example/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ?qrstr=",queryParam,spotKey);
			break;
		case HttpGetThread.GET_INTERSTITIAL_AD:
			ser = new HttpGetThread(this,HttpGetThread.GET_INTERSTITIAL_AD, "http://ads.example/DA/AdsCenter/AdsCenterService.svc/GetInterstitialCampaignBEQ?qrstr=",queryParam,spotKey);
			break;
		case HttpGetThread.GET_POPUP_AD:
			ser = new HttpGetThread(this,HttpGetThread.GET_POPUP_AD, "http://ads.example/DA/AdsCenter/AdsCenterService.svc/GetPartialInterstitialCampaignBEQ?qrstr=",queryParam,spotKey);
			break;
		// Portrait and landscape ending ads share one endpoint. HttpGetThread tells them apart by
		// the query it builds.
		case HttpGetThread.GET_PORTRAIT_ENDING_AD:
			ser = new HttpGetThread(this,HttpGetThread.GET_PORTRAIT_ENDING_AD, "http://ads.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=",queryParam,spotKey);
			break;
		case HttpGetThread.GET_LANDSCAPE_ENDING_AD:
			ser = new HttpGetThread(this,HttpGetThread.GET_LANDSCAPE_ENDING_AD, "http://ads.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=",queryParam,spotKey);
			break;
		case HttpGetThread.GET_RICHCOPY_INTERSTITIAL_AD:
			ser = new HttpGetThread(this,HttpGetThread.GET_RICHCOPY_INTERSTITIAL_AD, "http://ads.example/DA/AdsCenter/AdsCenterService.svc/GetInterstitialCampaignBEQ?qrstr=",queryParam,spotKey);
			break;
		// An unknown type starts no thread, but its listener has already been registered above.
		default:
			break;
		}

		if(ser!=null) {
			ser.start();
		}
	}


	/**
	 * Opens the stream, following at most 5 http(s) redirects by hand.
	 * Returns null on an illegal redirect.
	 */
	final InputStream openFollowingRedirects(URLConnection urlConnection) {
		InputStream i = null;
		try {
			HttpURLConnection connection = null;
			boolean redirect;
			int redirectCount = 0;

			do {
				URL base = null;
				URL next = null;
				redirect = false;

				if (urlConnection instanceof HttpURLConnection) {
					((HttpURLConnection) urlConnection)
					.setInstanceFollowRedirects(false);
				}
				i = urlConnection.getInputStream();

				if (urlConnection instanceof HttpURLConnection) {
					connection = (HttpURLConnection) urlConnection;
					int responseCode = connection.getResponseCode();
					Log.d("DisplayAdNetController","URL status: "+responseCode);
					// Codes 300 to 307, except 304 and 306, count as redirects. The Location
					// header is resolved against the current URL, so a relative value such as /a
					// yields an absolute target.
					if (responseCode >= 300 && responseCode <= 307
							&& responseCode != 306
							&& responseCode != 304) {
						base = connection.getURL();
						String location = connection.getHeaderField("Location");
						if (location != null) {
							next = new URL(base, location);
						}
						connection.disconnect();
						// redirectCount is checked before it is incremented, so five redirects are
						// followed and a sixth returns null.
						if (next == null || !(next.getProtocol().equals("http") || next
								.getProtocol().equals("https")) || redirectCount >= 5) {
							Log.d("DisplayAdNetController", "illegal URL redirect");
							return null;
						}
						redirect = true;
					}
				}
				if (redirect) {
					urlConnection = next.openConnection();
					redirectCount++;
				}

			} while (redirect);
		} catch (Exception e) {

		}
		// If an exception ends the loop, the stream obtained last is returned, or null if none was
		// opened.
		return i;
	}
}
