package com.alsavik.mm.sng.tuna.widget;

import android.content.Intent;
import android.util.Log;

/**
 * Receives the activity results that Tuna routes to the web view widget (request codes 301 and
 * 302).
 */
public class WebViewWidget {
    private static WebViewWidget itsMe = null;

    public static WebViewWidget getInstance() {
        if (itsMe == null)
            itsMe = new WebViewWidget();

        return itsMe;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("WebViewWidget", "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
    }
}
