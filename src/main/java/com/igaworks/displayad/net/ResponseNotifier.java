/*
 * Runs on the main thread to deliver one finished HttpGetThread result to its listener. It looks
 * up the listener that NetController registered under the thread's type code and logs request
 * details for five campaign types. It then calls the listener with the body, spot key and timeout
 * flag, and removes the registration. Report events get no callback. When no listener is
 * registered for the type, every registered listener receives the result.
 */
package com.igaworks.displayad.net;

import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.interfaces.NetResponseListener;

import java.util.Iterator;

class ResponseNotifier implements Runnable {
	HttpGetThread outer;

	ResponseNotifier(HttpGetThread ser) {
		this.outer = ser;
	}

	public void run() {
		try {
			// Results for CLICK_IMPRESSION and REPORT_ENDING_SCREEN_FAIL are dropped, and their
			// listeners stay in the map until registerListener evicts them.
			if (outer.adType == HttpGetThread.CLICK_IMPRESSION 
					|| outer.adType == HttpGetThread.REPORT_ENDING_SCREEN_FAIL) { // no callback for click impressions and failure reports
				
			} else {
			if (outer.outer.listeners == null)
				return;
			// Keys are autoboxed type codes, so get with the int adType finds the entry that
			// registerListener stored.
			NetResponseListener listener = (NetResponseListener) this.outer.outer.listeners.get(outer.adType);

			// With no listener for this type, each registered listener is called with this result
			// and must check the type argument itself. These entries are not removed, and if one
			// listener throws, the catch below skips the rest.
			if (listener == null) {
				Iterator iter = this.outer.outer.listeners.keySet().iterator();
				while (iter.hasNext()) {
					int key = (Integer) iter.next();
					listener = (NetResponseListener) this.outer.outer.listeners.get(key);
					listener.onNetResponseListener(outer.adType, outer.responseBody,outer.spotKey, outer.timedOut);
				}
				return;
			}

			String type = "";
			// GET_RICHCOPY_INTERSTITIAL_AD has no case here, so its type label stays empty, and it
			// matches none of the logging blocks below.
			switch (this.outer.adType) {
			case HttpGetThread.GET_BANNER_AD:
				type = "GET_BANNER";
				break;
			case HttpGetThread.GET_INTERSTITIAL_AD:
				type = "GET_INTERSTITIAL";
				break;
			case HttpGetThread.GET_LANDSCAPE_ENDING_AD:
				type = "GET_LANDSCAPE_ENDING_AD";
				break;
			case HttpGetThread.GET_POPUP_AD:
				type = "GET_POPUP_AD";
				break;	
			case HttpGetThread.GET_PORTRAIT_ENDING_AD:
				type = "GET_PORTRAIT_ENDING_AD";
				break;
			default:
				break;
			}
		


			if (this.outer.adType == HttpGetThread.GET_BANNER_AD) { 
				AdLog.log("GetHttpThread","----------------------------------",3,false);
				AdLog.log("GetHttpThread",type,3,false);
				AdLog.log("GetHttpThread","SpotKey : "+this.outer.spotKey,3,false);
				AdLog.log("GetHttpThread","Context Info : " + this.outer.outer.context.toString(),3,false);
				AdLog.log("GetHttpThread","url = " + this.outer.url,3,false);
				AdLog.log("GetHttpThread","timeout = " + this.outer.timedOut + ", httpResponseString = " + this.outer.responseBody,3,false);		
				AdLog.log("GetHttpThread","----------------------------------",3,false);
			}

			if (this.outer.adType == HttpGetThread.GET_INTERSTITIAL_AD) { 
				AdLog.log("GetHttpThread","----------------------------------",3,false);
				AdLog.log("GetHttpThread",type,3,false);
				AdLog.log("GetHttpThread","SpotKey : "+this.outer.spotKey,3,false);
				AdLog.log("GetHttpThread","Context Info : " + this.outer.outer.context.toString(),3,false);
				AdLog.log("GetHttpThread","url = " + this.outer.url,3,false);
				AdLog.log("GetHttpThread","timeout = " + this.outer.timedOut + ", httpResponseString = " + this.outer.responseBody,3,false);		
				AdLog.log("GetHttpThread","----------------------------------",3,false);
			}

			if(this.outer.adType == HttpGetThread.GET_LANDSCAPE_ENDING_AD) {
				AdLog.log("GetHttpThread","----------------------------------",3,false);
				AdLog.log("GetHttpThread",type,3,false);
				AdLog.log("GetHttpThread","SpotKey : "+this.outer.spotKey,3,false);
				AdLog.log("GetHttpThread","Context Info : " + this.outer.outer.context.toString(),3,false);
				AdLog.log("GetHttpThread","url = " + this.outer.url,3,false);
				AdLog.log("GetHttpThread","timeout = " + this.outer.timedOut + ", httpResponseString = " + this.outer.responseBody,3,false);		
				AdLog.log("GetHttpThread","----------------------------------",3,false);

			}
			// The popup block leaves out the opening separator line that the other four blocks
			// print.
			if (this.outer.adType == HttpGetThread.GET_POPUP_AD ) { 
				AdLog.log("GetHttpThread",type,3,false);
				AdLog.log("GetHttpThread","SpotKey : "+this.outer.spotKey,3,false);
				AdLog.log("GetHttpThread","Context Info : " + this.outer.outer.context.toString(),3,false);
				AdLog.log("GetHttpThread","url = " + this.outer.url,3,false);
				AdLog.log("GetHttpThread","timeout = " + this.outer.timedOut + ", httpResponseString = " + this.outer.responseBody,3,false);		
				AdLog.log("GetHttpThread","----------------------------------",3,false);
			}
			
			if(this.outer.adType == HttpGetThread.GET_PORTRAIT_ENDING_AD) {
				AdLog.log("GetHttpThread","----------------------------------",3,false);
				AdLog.log("GetHttpThread",type,3,false);
				AdLog.log("GetHttpThread","SpotKey : "+this.outer.spotKey,3,false);
				AdLog.log("GetHttpThread","Context Info : " + this.outer.outer.context.toString(),3,false);
				AdLog.log("GetHttpThread","url = " + this.outer.url,3,false);
				AdLog.log("GetHttpThread","timeout = " + this.outer.timedOut + ", httpResponseString = " + this.outer.responseBody,3,false);		
				AdLog.log("GetHttpThread","----------------------------------",3,false);

			}

			// On a timeout the listener gets an empty body with timedOut true. On any other
			// failure it gets an empty body with timedOut false.
			listener.onNetResponseListener(outer.adType, outer.responseBody,outer.spotKey, outer.timedOut);

			// Removing the entry means each listener serves one response, so the next request of
			// this type must register again. If the callback throws, the catch skips this removal.
			this.outer.outer.listeners.remove(this.outer.adType);
			}
		} catch (Exception e) {
			
		}
	}
}
