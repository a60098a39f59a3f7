// Stand-in for the cocos2d-x engine's Cocos2dxActivity: creates the game view through
// onCreateView(), gives it a renderer and shows it. The engine itself is not here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        setContentView(mGLSurfaceView);
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public Cocos2dxGLSurfaceView getGlSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }
}
