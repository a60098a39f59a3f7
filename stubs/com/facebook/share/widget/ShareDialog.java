// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget): show() saves the photos as PNG files
// and starts an ACTION_SEND (one photo) / ACTION_SEND_MULTIPLE Intent with them, aimed at the Facebook app when installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /** Folder under the activity's cache dir where shared photos are written. */
    public static final String SHARE_DIR = "facebook_share";
    public static final String IMAGE_TYPE = "image/png";

    private static final String TAG = "ShareDialog";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.activity = activity;
    }

    /**
     * Nothing is started (only a warning logged) when the content has no photos, a photo has no
     * usable bitmap, a file cannot be written, or no Activity takes the Intent.
     */
    public void show(SharePhotoContent content) {
        if (content == null || content.getPhotos().isEmpty()) {
            Log.w(TAG, "Nothing to share: the content has no photos");
            return;
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();
        List<SharePhoto> photos = content.getPhotos();
        for (int i = 0; i < photos.size(); i++) {
            Uri uri = writePhoto(photos.get(i).getBitmap(), i);
            if (uri == null) {
                return;
            }
            uris.add(uri);
        }

        Intent intent;
        // Unlike the SDK's ShareDialog, which opens the Facebook app's own share dialog or a web
        // fallback, this stub writes PNG files and hands them to a plain ACTION_SEND Intent.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(IMAGE_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isFacebookInstalled()) {
            intent.setPackage(FACEBOOK_PACKAGE);
        }

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No Activity can share the photos", e);
        }
    }

    private boolean isFacebookInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Uri writePhoto(Bitmap bitmap, int index) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.w(TAG, "Photo " + index + " has no usable bitmap");
            return null;
        }
        File dir = new File(activity.getCacheDir(), SHARE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Cannot create " + dir);
            return null;
        }
        File file = new File(dir, "photo_" + System.currentTimeMillis() + "_" + index + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                Log.w(TAG, "Cannot encode photo " + index);
                return null;
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Uri.fromFile(file);
    }
}
