// Stand-in for the cocos2d-x engine's Cocos2dxRenderer: no GL rendering; keeps the frame that the
// view captures after setSaveFrame(true).
package org.cocos2dx.lib;

import android.graphics.Bitmap;

public class Cocos2dxRenderer {
    private boolean mSaveFrame = false;
    private Bitmap mSaveBitmap;

    public void setSaveFrame(boolean saveFrame) {
        mSaveFrame = saveFrame;
    }

    public boolean isSaveFrame() {
        return mSaveFrame;
    }

    void onFrameSaved(Bitmap frame) {
        mSaveBitmap = frame;
        mSaveFrame = false;
    }

    public Bitmap getSaveBitmap() {
        return mSaveBitmap;
    }
}
