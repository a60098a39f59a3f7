/*
 * Static Android helpers that share no state. They scale a view tree's fixed sizes and
 * binary-search the largest text size that fits a TextView's width. They also check the active
 * network type, match an IP against a resource list, and test whether a package has a launchable
 * activity.
 */
package com.alsavik.mm.sng.tuna.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavik.mm.sng.tuna_jp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Common
{
	/**
	 * Multiplies fixed pixel sizes by sr, so width 100 with sr 1.5 becomes 150. It recurses into
	 * every child, so running it twice on one tree scales twice.
	 */
	static public void scalingView(View v, float sr)
	{
		ViewGroup.LayoutParams p =  v.getLayoutParams();
		if(p != null)
		{
			// MATCH_PARENT and WRAP_CONTENT must stay unscaled.
			if(p.width != ViewGroup.LayoutParams.MATCH_PARENT && p.width != ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				p.width = (int) (p.width * sr);
			}
			
			if(p.height != ViewGroup.LayoutParams.MATCH_PARENT && p.height != ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				p.height = (int) (p.height * sr);
			}
			
			v.setLayoutParams(p);
		}
		
		if(v instanceof TextView)
		{
			TextView tv = (TextView) v;
		}
		
		if(v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			int count = vg.getChildCount();
			
			for (int i = 0; i < count; i++)
			{
				scalingView(vg.getChildAt(i), sr);
			}
		}
	}
	
	/**
	 * Returns the largest size from 2 to 99 whose text is narrower than the view, or 1 if none
	 * fits. Trace for text that fits at 40 but not 41: the probes go 50 too wide, 25, 37, 43 too
	 * wide, 40, then 41 too wide, and the loop ends with size 40.
	 */
	private static int searchAutoFitSize(TextView tv) {
        Paint paint = new Paint(tv.getPaint());
        String str = tv.getText().toString();
        int size = 2, low = 2, high = 99;

        // binary search over text sizes against the view width
        while (low <= high) {
            size = (low + high) >>> 1;
            paint.setTextSize(size);
            if (paint.measureText(str) >= tv.getWidth()) {
                size = size - 1;
                high = size;
            } else {
                int next = size + 1;
                size = low;
                low = next;
            }
        }

        return size;
    }
	
	/**
	 * Returns true only when a network is active and its type equals type, a ConnectivityManager
	 * type constant such as TYPE_WIFI. With no active network it returns false.
	 */
	static public boolean isNetworkState(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info != null && info.getType() == type) {
			return true;
		}
		return false;
	}

	/**
	 * Tests ip for exact string equality against the allowed_wifi_ip array resource, and an empty
	 * array gives false. ip must be non-null, because equals is called on it.
	 */
	static public boolean isAllowedWifi(Context comtext, String ip)
	{
		String[] allowed_wifi_ip_array = comtext.getResources().getStringArray(R.array.allowed_wifi_ip);
		List<String> allowed_wifi_ip_list = new ArrayList<String>(Arrays.asList(allowed_wifi_ip_array));
		for( int i=0; i<allowed_wifi_ip_list.size(); i++ )
		{
			if( ip.equals( allowed_wifi_ip_list.get(i) ) )
				return true;
		}
		return false;
	}
	
	static public boolean isPackageInstalled(Context context, String targetPackage)
	{
		PackageManager pm = context.getPackageManager();
		
		Intent intent = pm.getLaunchIntentForPackage(targetPackage);
		// A null launch intent means the package has no launcher entry.
		if( intent == null )
			return false;
		
		// Resolves the launch intent to confirm that at least one activity handles it by default.
		List<ResolveInfo> list = pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return (list.size()>0) ? true : false;
	}
}
