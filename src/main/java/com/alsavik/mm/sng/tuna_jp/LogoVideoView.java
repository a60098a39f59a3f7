package com.alsavik.mm.sng.tuna_jp;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The logo screen's video view: it plays the logo clip in res/raw, and LogoActivity starts it
 * when prepared.
 */
public class LogoVideoView extends VideoView {
    public LogoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.logo));
    }
}
