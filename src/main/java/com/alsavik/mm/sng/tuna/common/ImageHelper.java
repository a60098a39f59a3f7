package com.alsavik.mm.sng.tuna.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Bitmap helpers for sharing and for the sticker camera background.
 */
public class ImageHelper {
    /**
     * Saves the bitmap to the gallery and returns its Uri, or null when it could not be saved.
     */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Tuna_" + System.currentTimeMillis(), null);
        if (path == null)
            return null;

        return Uri.parse(path);
    }

    /**
     * Scales the bitmap down to maxWidth keeping its aspect ratio; a narrower one is returned as
     * it is.
     */
    public Bitmap resizeBitmapImage(Bitmap bitmap, int maxWidth) {
        int width = bitmap.getWidth();
        if (width <= maxWidth)
            return bitmap;

        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / width));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
