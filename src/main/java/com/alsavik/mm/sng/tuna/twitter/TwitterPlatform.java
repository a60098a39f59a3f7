/*
 * Opens tweets through the Twitter kit's TweetComposer from the app's main Cocos2d-x activity,
 * which is held in Tuna.APP_CONTEXT. A single lazily created instance keeps the context passed to
 * startService, and each post method returns at once until that call has been made. The posting
 * work runs on the UI thread. A game-screen post takes two calls: prepareBuyCatPost asks the
 * renderer to save a frame, and sendBuyCatPost later reads that saved bitmap. Images written
 * through ImageHelper are remembered in SaveUri, so onActivityResult can delete the file when the
 * composer started by actionPostPhoto returns.
 */
package com.alsavik.mm.sng.tuna.twitter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alsavik.mm.sng.tuna.common.Common;
import com.alsavik.mm.sng.tuna.common.ImageHelper;
import com.alsavik.mm.sng.tuna.widget.Widget;
import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class TwitterPlatform {


    private static TwitterPlatform itsMe = null;
    private Context context;

    /**
     * URI of the last image written for a tweet; set to null by sendTwitterLink, whose image is a
     * bundled resource with no file to delete.
     */
    private Uri SaveUri;
    /**
     * Request code that actionPostPhoto passes with the composer intent; onActivityResult acts
     * only on this code.
     */
    public static final int REQUEST_CODE_TWEET_COMPOSER = 201;

    /**
     * Created on the first call; later calls return the same object, so every caller shares the
     * context given to startService.
     */
    public static TwitterPlatform getInstance()
    {
        if ( itsMe == null )
        {
            itsMe = new TwitterPlatform();
        }
        return itsMe;
    }

    public void startService(Context context) {
        this.context = context;
    }


    /**
     * First half of the game-screen post: it flags the renderer to save a frame and forces a
     * render, so that sendBuyCatPost has a bitmap to read. It does nothing if the surface view or
     * the renderer is missing.
     */
    public void prepareBuyCatPost() {

        if(context == null)
            return ;

        ((Tuna)(Tuna.APP_CONTEXT)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView glSurfaceView = ((Tuna) Tuna.APP_CONTEXT).getGlSurfaceView();
                if (glSurfaceView == null)
                    return;

                Cocos2dxRenderer cocos2dxRenderer = glSurfaceView.getCocos2dxRenderer();
                if (cocos2dxRenderer == null)
                    return;

                cocos2dxRenderer.setSaveFrame(true);
                glSurfaceView.requestRender();
            }
        });
    }

    public void sendBuyCatPost() {
        if(context == null)
            return ;

        ((Tuna)(Tuna.APP_CONTEXT)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // If the Twitter app is not installed, an install dialog is shown instead of
                    // the composer.
                    if(!Common.isPackageInstalled(context, context.getString(R.string.twitter_package_text))) {
                        Widget.getInstance().showTwitterAppInstallDialog();
                        return ;
                    }


                    ImageHelper     imageHelper = new ImageHelper();

                    Cocos2dxGLSurfaceView glSurfaceView = ((Tuna)Tuna.APP_CONTEXT).getGlSurfaceView();
                    if (glSurfaceView == null)
                        return;

                    Cocos2dxRenderer cocos2dxRenderer = glSurfaceView.getCocos2dxRenderer();
                    if (cocos2dxRenderer == null)
                        return ;

                    // A null bitmap drops the post without any message to the user.
                    Bitmap saveBitmap = cocos2dxRenderer.getSaveBitmap();
                    if (saveBitmap == null)
                        return ;

                    Uri image_uri = imageHelper.getImageUri(context, saveBitmap);
                    if(image_uri == null)
                        return ;

                    SaveUri = image_uri;

                    // The text is the buy-cat line and the hashtag line, each ending in a newline.
                    // The homepage URL is attached separately, and show() opens the composer with
                    // no result callback.
                    String message_str = context.getString(R.string.twitter_buy_cat_text) + "\n";
                    message_str += context.getString(R.string.twitter_hash_tag_text) + "\n";

                    new TweetComposer.Builder(context).text(message_str).image(image_uri).url(new URL(context.getString(R.string.twitter_homepage_tuna_url_text))).show();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void sendTwitterLink(final String title) {
        if(context == null)
            return ;

        ((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(!Common.isPackageInstalled(context, context.getString(R.string.twitter_package_text))) {
                        Widget.getInstance().showTwitterAppInstallDialog();
                        return ;
                    }

                    Uri image_uri = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(R.drawable.share_twitter)
                            + '/' + context.getResources().getResourceTypeName(R.drawable.share_twitter) + '/' + context.getResources().getResourceEntryName(R.drawable.share_twitter));
                    if(image_uri == null)
                        return ;

                    SaveUri = null;

                    // Example: the title Cat gives [Cat] followed by the link text, a newline, the
                    // link hashtag and a final newline.
                    String message_str = "[" + title + "]" + context.getString(R.string.twitter_link_text) + "\n";
                    message_str += context.getString(R.string.twitter_link_hash_tag_text) + "\n";

                    new TweetComposer.Builder(context).text(message_str).image(image_uri).url(new URL(context.getString(R.string.twitter_homepage_tuna_url_text))).show();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unlike the other posts, a missing Twitter app only shows a toast here. The composer is
     * started for a result, so onActivityResult can remove the written image.
     */
    public void actionPostPhoto(final Bitmap photo) {
        if (photo == null)
            return;

        if(context == null)
            return ;

        ((Tuna)Tuna.APP_CONTEXT).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!Common.isPackageInstalled(context, context.getString(R.string.twitter_package_text))) {
                    Toast.makeText(Tuna.APP_CONTEXT, R.string.twitter_need_install, Toast.LENGTH_SHORT).show();
                    return ;
                }

                ImageHelper     imageHelper = new ImageHelper();
                Uri image_uri = imageHelper.getImageUri(context, photo);
                if(image_uri == null)
                    return ;

                SaveUri = image_uri;
                Intent intent = new TweetComposer.Builder(context).image(image_uri).createIntent();
                ((Tuna)(Tuna.APP_CONTEXT)).startActivityForResult(intent, REQUEST_CODE_TWEET_COMPOSER);
            }
        });
    }

    /**
     * The result code and data are ignored, so the image file is deleted whether the tweet was
     * sent or cancelled. The media scan of the removed path then refreshes the media index for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TWEET_COMPOSER:
                if (SaveUri != null) {
                    String real_path = getRealPathFromURI(context, SaveUri);
                    File file = new File(real_path);
                    if (file.exists())
                        file.delete();

                    MediaScannerConnection.scanFile(context, new String[] {real_path}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
                break;
        }
    }

    /**
     * Reads the file path from the DATA column of the first row that the URI returns. Without a
     * context it returns an empty string, and a File with an empty path never exists, so
     * onActivityResult then deletes nothing.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {

        if(context == null)
            return "" ;

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String real_path = cursor.getString(column_index);
        cursor.close();
        return real_path;
    }

}
