package com.alsavik.mm.sng.tuna.stickercamera.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * A sticker placed on the composition: its bitmap and the matrix that places it in the
 * composition view. getMatrix returns the live matrix, not a copy.
 */
public class StickerComponentData {

	private Bitmap mBitmap;
	private Matrix mMatrix;
	private boolean mUnlock;
	private View mDeleteButtonView;

	/**
	 * A sticker not placed yet: identity matrix. The flag is the unlock state of its list entry.
	 */
	public StickerComponentData(Bitmap bitmap, boolean unlock) {
		mBitmap = bitmap;
		mMatrix = new Matrix();
		mUnlock = unlock;
	}

	public StickerComponentData(Bitmap bitmap, Matrix matrix) {
		mBitmap = bitmap;
		mMatrix = matrix;
		mUnlock = true;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Matrix getMatrix() {
		return mMatrix;
	}

	/**
	 * The delete button shown for this sticker in delete mode.
	 */
	public void setDeleteButtonView(View deleteButtonView) {
		mDeleteButtonView = deleteButtonView;
	}
}
