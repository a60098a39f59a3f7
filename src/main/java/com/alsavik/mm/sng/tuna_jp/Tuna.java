/*
 * Hosts the cocos2d-x game, whose native code comes from the "tuna" library loaded when the class
 * initializes. onCreate keeps the screen on, fixes a sensor landscape orientation and publishes
 * this activity in the static APP_CONTEXT. It then starts each platform, analytics and ad service
 * singleton. The lifecycle overrides pass resume, pause, start, stop and destroy on to the
 * services that need them. onCreateView builds the GL surface with a config chooser that asks for
 * RGB565 with depth and stencil and falls back to plainer formats. Activity and permission results
 * are routed to one service by request code.
 */
package com.alsavik.mm.sng.tuna_jp;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.alsavik.mm.sng.tuna.admob.AdmobService;
import com.alsavik.mm.sng.tuna.facebook.FacebookPlatform;
import com.alsavik.mm.sng.tuna.google.GCMService;
import com.alsavik.mm.sng.tuna.google.GooglePlusService;
import com.alsavik.mm.sng.tuna.google.PaymentService;
import com.alsavik.mm.sng.tuna.line.LineService;
import com.alsavik.mm.sng.tuna.twitter.TwitterPlatform;
import com.alsavik.mm.sng.tuna.widget.WebViewWidget;
import com.alsavik.mm.sng.tuna.widget.Widget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.igaworks.IgawCommon;
import com.igaworks.interfaces.DeferredLinkListener;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Tuna extends Cocos2dxActivity {
    /**
     * Set to this activity in onCreate. Because it is static, it keeps pointing at the most
     * recently created instance.
     */
    public static Context APP_CONTEXT;
    /**
     * Delay in milliseconds before naviRun is posted to run, used by onKeyDown and
     * setNavVisibility.
     */
    private final int delayTime = 2000;
    private Runnable naviRun = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
        }
    };
    static {
        // Runs once when the class is first loaded, so the native game library is in place before
        // any instance is created.
        System.loadLibrary("tuna");
    }

    @Override // org.cocos2dx.lib.Cocos2dxActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display stays on during play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers the system UI listener before the other setup. It only acts on API 19 and up.
        setNavigationListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // SCREEN_ORIENTATION_SENSOR_LANDSCAPE needs API 9, hence the version guard.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Stored before the service singletons start, so any of them that read APP_CONTEXT during
        // startup see this activity.
        APP_CONTEXT = this;
        FacebookPlatform.getInstance().startFaceBook(this, savedInstanceState);
        GCMService.getInstance().register();
        GCMService.getInstance().clearNotification(this);
        PaymentService.getInstance().startService(this);
        GooglePlusService.getInstance().build(this);
        IgawCommon.startApplication(this);
        // Deferred deep links are opened as URIs through a browsable VIEW intent. If no activity
        // handles the link, startActivity throws ActivityNotFoundException, which the catch prints
        // instead of letting it escape the callback.
        IgawCommon.setDeferredLinkListener(this, new DeferredLinkListener() {
            @Override // com.igaworks.interfaces.DeferredLinkListener
            public void onReceiveDeeplink(String deeplink) {
                try {
                    Log.i("IGAWORKS", "Facebook Deeplink: " + deeplink);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setData(Uri.parse(deeplink));
                    Tuna.this.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TwitterPlatform.getInstance().startService(this);
        LineService.getInstance().startService(this);
        Widget.getInstance().setCurrentContext(this);
        AdmobService.getInstance().startService(this);
        // Called only to create the analytics instance. The returned instance is not kept, and the
        // same holds for Answers below.
        FirebaseAnalytics.getInstance(this);
        Answers.getInstance();
    }

    @Override // org.cocos2dx.lib.Cocos2dxActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        GCMService.getInstance().checkPlayServices();
        // Paired with endSession in onPause, so each time the activity is in the foreground counts
        // as one session.
        IgawCommon.startSession(this);
        FacebookPlatform.getInstance().onResume(this);
        AdmobService.getInstance().onResume(this);
    }

    @Override // org.cocos2dx.lib.Cocos2dxActivity, android.app.Activity
    public void onPause() {
        super.onPause();
        IgawCommon.endSession();
        FacebookPlatform.getInstance().onPause(this);
        AdmobService.getInstance().onPause(this);
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        GooglePlusService.getInstance().onStart();
        FacebookPlatform.getInstance().setContext(this);
    }

    @Override // android.app.Activity
    public void onStop() {
        // GooglePlusService stops before super.onStop, the reverse of onStart, where it starts
        // after super.
        GooglePlusService.getInstance().onStop();
        super.onStop();
    }

    @Override // org.cocos2dx.lib.Cocos2dxActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // The payment service and Facebook are torn down after the base class has released the
        // game.
        PaymentService.getInstance().disposeService();
        FacebookPlatform.getInstance().finishFaceBook();
    }

    @Override // org.cocos2dx.lib.Cocos2dxActivity, android.app.Activity
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys restart the 2000 ms naviRun timer, then fall through to the default
        // volume handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Handler handler = new Handler();
            handler.removeCallbacks(this.naviRun);
            handler.postDelayed(this.naviRun, this.delayTime);
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The cocos2d-x base class calls this to create its surface. The custom chooser takes the
     * place of GLSurfaceView's default config selection.
     */
    @Override // org.cocos2dx.lib.Cocos2dxActivity
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
        // Bit sizes in the order red, green, blue, alpha, depth, stencil, as EGLConfigChooser
        // reads them: RGB565, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        int[] configVal = {5, 6, 5, 0, 16, 8};
        if (configVal[3] > 0) {
            // TRANSLUCENT is set only when alpha bits are requested, which is never true with the
            // values above.
            view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        view.setEGLConfigChooser(new EGLConfigChooser(configVal));
        return view;
    }

    /**
     * Chooses an EGLConfig for OpenGL ES 2.0 rendering. It asks EGL for configs that meet the
     * requested sizes and returns the first one that selectConfig accepts. If EGL finds none, it
     * retries with RGB565 or RGBA4444 and no depth or stencil, depending on whether alpha was
     * asked for.
     */
    public class EGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
        /**
         * Six sizes in the order red, green, blue, alpha, depth, stencil. The alpha entry at index
         * 3 also picks the fallback format in chooseConfig.
         */
        protected int[] configAttribs;

        public EGLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            this.configAttribs = new int[]{r, g, b, a, depth, stencil};
        }

        public EGLConfigChooser(int[] attribs) {
            this.configAttribs = attribs;
        }

        @Override // android.opengl.GLSurfaceView.EGLConfigChooser
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig chosenConfig = null;
            int[] configCount = new int[1];
            // Passing a null array only returns the total number of configs, which sizes the array
            // that eglChooseConfig fills.
            if (egl.eglGetConfigs(display, null, 0, configCount)) {
                EGLConfig[] configs = new EGLConfig[configCount[0]];
                // The attribute list has key/value pairs ending with EGL_NONE.
                int[] attribs = {EGL10.EGL_RED_SIZE, this.configAttribs[0], EGL10.EGL_GREEN_SIZE, this.configAttribs[1], EGL10.EGL_BLUE_SIZE, this.configAttribs[2], EGL10.EGL_ALPHA_SIZE, this.configAttribs[3], EGL10.EGL_DEPTH_SIZE, this.configAttribs[4], EGL10.EGL_STENCIL_SIZE, this.configAttribs[5], EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
                int[] numConfigs = new int[1];
                // Success is judged by numConfigs alone, and it is reused for the fallback query
                // below.
                egl.eglChooseConfig(display, attribs, configs, configCount[0], numConfigs);
                if (numConfigs[0] > 0) {
                    // eglChooseConfig treats sizes as minimums and may order larger formats first,
                    // so selectConfig checks each one again. A null from it is returned as it is.
                    return selectConfig(egl, display, configs, this.configAttribs);
                }
                int[] rgb565Attribs = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
                int[] rgba4444Attribs = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_ALPHA_SIZE, 4, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
                int[] fallbackSizes = null;
                // With the {5,6,5,0,16,8} sizes from onCreateView, alpha is 0, so the fallback
                // asks for RGB565 with no depth or stencil.
                if (this.configAttribs[3] == 0) {
                    egl.eglChooseConfig(display, rgb565Attribs, configs, configCount[0], numConfigs);
                    fallbackSizes = new int[]{5, 6, 5, 0, 0, 0};
                } else {
                    egl.eglChooseConfig(display, rgba4444Attribs, configs, configCount[0], numConfigs);
                    fallbackSizes = new int[]{4, 4, 4, 4, 0, 0};
                }
                if (numConfigs[0] > 0) {
                    chosenConfig = selectConfig(egl, display, configs, fallbackSizes);
                } else {
                    Log.e("device_policy", "Can not select an EGLConfig for rendering.");
                }
                return chosenConfig;
            }
            Log.e("device_policy", "Can not select an EGLConfig for rendering.");
            return null;
        }

        /**
         * Scans configs in array order and returns the first one whose six sizes all meet the
         * minimums in attributes, checking depth and stencil before colour. Example with
         * {5,6,5,0,16,8}: a config with 8/8/8/8, depth 24 and stencil 8 passes, while one with
         * depth 16 and stencil 0 is skipped. It returns null if none pass.
         */
        public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, int[] attributes) {
            for (EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if (d >= attributes[4] && s >= attributes[5]) {
                    int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if (r >= attributes[0] && g >= attributes[1] && b >= attributes[2] && a >= attributes[3]) {
                        return config;
                    }
                }
            }
            return null;
        }

        /**
         * Returns defaultValue when eglGetConfigAttrib fails. Every caller passes 0, so a size
         * that cannot be read never meets a non-zero minimum.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            int[] arrOut = new int[1];
            if (egl.eglGetConfigAttrib(display, config, attribute, arrOut)) {
                return arrOut[0];
            }
            return defaultValue;
        }
    }

    private boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 131072 (2 << 16) is
        // OpenGL ES 2.0. The check passes for 2.0 or newer.
        return info.reqGlEsVersion >= 131072;
    }

    @SuppressLint({"NewApi"})
    private void setNavigationListener() {
        // The immersive sticky flag needs API 19, so older devices get no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override // android.view.View.OnSystemUiVisibilityChangeListener
                public void onSystemUiVisibilityChange(int visibility) {
                    // When immersive sticky and hide navigation are both cleared, the bars are
                    // marked visible again.
                    if ((visibility & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
                        Tuna.this.setNavVisibility(true);
                    }
                }
            });
        }
    }

    @SuppressLint({"NewApi"})
    private void setNavVisibility(boolean is_visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int newUIOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            if (!is_visible) {
                // immersive sticky + hide navigation
                newUIOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (is_visible) {
                Handler handler = new Handler();
                handler.removeCallbacks(this.naviRun);
                handler.postDelayed(this.naviRun, this.delayTime);
            }
            decorView.setSystemUiVisibility(newUIOptions);
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks run from top to bottom. Each match hands the result to one service and returns,
        // so only one handler sees it.
        if (requestCode == GooglePlusService.REQUEST_CODE_SIGN_IN || requestCode == GooglePlusService.REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES || requestCode == GooglePlusService.REQUEST_CODE_REFRESH_AUTH) {
            GooglePlusService.getInstance().onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 101 || requestCode == 102) {
            Widget.getInstance().onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == TwitterPlatform.REQUEST_CODE_TWEET_COMPOSER) {
            TwitterPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
            return;
        }
        // OPEN_FOR_READ is the Facebook SDK's default login request code.
        if (requestCode == FacebookPlatform.REQUEST_CODE_FACEBOOK_OPEN_FOR_READ || requestCode == FacebookPlatform.REQUEST_CODE_FACEBOOK_ACTIVE_SESSION) {
            FacebookPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 301 || requestCode == 302) {
            WebViewWidget.getInstance().onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == GooglePlusService.REQUEST_ACHIEVEMENTS || requestCode == GooglePlusService.REQUEST_LEADERBOARD) {
            GooglePlusService.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            // Any code not matched above goes to PaymentService, including codes that no service
            // started.
            PaymentService.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override // org.cocos2dx.lib.Cocos2dxActivity, android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than these two are not forwarded anywhere.
        if (requestCode == 103) {
            Widget.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == GooglePlusService.REQUEST_CODE_CONTACTS_PERMISSION) {
            GooglePlusService.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
