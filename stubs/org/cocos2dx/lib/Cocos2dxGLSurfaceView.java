// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: a GLSurfaceView with no GL thread.
// requestRender() draws the view into a bitmap and hands it to the renderer when it asks to save
// a frame.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxRenderer mRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mRenderer;
    }

    // No GL thread to resume or pause.
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * GLSurfaceView only schedules a render, but this stub draws at once.
     */
    @Override
    public void requestRender() {
        if (mRenderer == null || !mRenderer.isSaveFrame() || getWidth() == 0 || getHeight() == 0)
            return;
        Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(frame));
        mRenderer.onFrameSaved(frame);
    }
}
