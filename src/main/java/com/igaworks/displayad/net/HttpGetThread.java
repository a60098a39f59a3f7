/*
 * Performs one HTTP GET on a background thread, for either a campaign request or a click
 * impression, and hands the result to the main thread. run builds a query for the ad type,
 * Base64-encodes it and appends it to the endpoint URL that NetController chose. It then reads the
 * response through NetController.openFollowingRedirects. The body and the timeout flag stay in
 * fields that ResponseNotifier reads after notifyResult posts it.
 */
package com.igaworks.displayad.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.displayad.ending.CampaignQueryBuilder;
import com.igaworks.displayad.ending.QueryBuilderFactory;
import com.igaworks.util.IgawBase64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

class HttpGetThread extends Thread {

	/**
	 * Endpoint prefix that run appends the encoded query to, so after run it holds the full
	 * request URL that ResponseNotifier logs.
	 */
	String url ="";
	String spotKey = "";
	/**
	 * Response lines joined with no separators. It stays empty on a timeout, on an exception or
	 * when the stream is null.
	 */
	String responseBody = "";
	
	boolean timedOut;
	private final String logTag = "GetHttpThread";
	private String queryParam ="";

	NetController outer;
	int adType;
	HttpGetThread(NetController c,int adType, String url, String param, String spotKey) {
		this.outer = c;
		this.adType = adType;
		this.url = url;
		this.queryParam = param;
		this.spotKey = spotKey;
		this.timedOut = false;
	}

	private void notifyResult() {
		try {			
			// mainHandler is static and bound to the main looper, so ResponseNotifier runs on the
			// main thread and listeners are called there.
			if (outer.mainHandler == null){
				outer.mainHandler = new Handler(Looper.getMainLooper());
			}
			this.outer.mainHandler.post(new ResponseNotifier(this));
		} catch (Exception e) {

		}
	}

	@Override
	public void run() {
		super.run();
		InputStream i = null;
		String bs64QueryParam = "";
		CampaignQueryBuilder qb;

		URL readurl;
		HttpURLConnection connection = null;
		try {
			qb = QueryBuilderFactory.getInstance(this.outer.context,false).getQueryBuilder();

			if(adType == HttpGetThread.GET_POPUP_AD) {
				String src;
				src = qb.buildCampaignQuery(this.outer.context,"", this.spotKey, true);
				bs64QueryParam = IgawBase64.encodeString(src);
			} else if(adType == HttpGetThread.GET_BANNER_AD || adType == HttpGetThread.GET_INTERSTITIAL_AD 
					|| adType == HttpGetThread.GET_RICHCOPY_INTERSTITIAL_AD) {
				String src;

				src = qb.buildCampaignQuery(this.outer.context,queryParam,this.spotKey,true);

				bs64QueryParam = IgawBase64.encodeString(src);
			} else if(adType == HttpGetThread.GET_PORTRAIT_ENDING_AD) {
				String src;
				src =  qb.buildEndingQuery(this.outer.context,"",this.spotKey,true);
				bs64QueryParam = IgawBase64.encodeString(src);
			} else if(adType == HttpGetThread.GET_LANDSCAPE_ENDING_AD ) {
				String src;
				src =  qb.buildEndingQuery(this.outer.context,"",this.spotKey,false);
				bs64QueryParam = IgawBase64.encodeString(src);
			} 

			// Types with no branch above, such as CLICK_IMPRESSION, add an empty string, so their
			// URL is requested exactly as given.
			url = url + bs64QueryParam;

			readurl = new URL(url);
			connection = (HttpURLConnection) readurl.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Both timeouts are 3000 ms. When one expires it surfaces as SocketTimeoutException,
			// which sets timedOut.
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
			i = outer.openFollowingRedirects(connection);
			String line;
			StringBuilder tmp = new StringBuilder();
			if (i != null) {				
				BufferedReader br = new BufferedReader(new InputStreamReader(i));
				while ((line = br.readLine()) != null) {
					tmp.append(line);
				}
				responseBody = tmp.toString();
			}		
		} catch (SocketTimeoutException e) {
			this.timedOut = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(i != null) {
				try {
					i.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			if(connection != null)
				connection.disconnect();
		}
		// This runs after the finally block on every path, so a result is posted even when the
		// request failed or timed out.
		notifyResult();
	}

	/**
	 * These type codes double as keys in NetController.listeners. Codes 6 and 9 are report events,
	 * and ResponseNotifier calls no listener for them.
	 */
	static final int GET_BANNER_AD = 1;
	static final int GET_INTERSTITIAL_AD = 2;
	static final int GET_POPUP_AD = 3;
	static final int GET_PORTRAIT_ENDING_AD = 4;
	static final int GET_LANDSCAPE_ENDING_AD = 5;
	static final int GET_RICHCOPY_INTERSTITIAL_AD = 11;
	
	
	static final int CLICK_IMPRESSION = 6;
	static final int REPORT_ENDING_SCREEN_FAIL = 9;
	

}
