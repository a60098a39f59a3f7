/*
 * Robolectric tests that build Tuna, take the TwitterPlatform singleton and call its post methods.
 * Each test inspects what was started on Tuna, or the alert or toast shown when no Twitter
 * launcher is registered. The buy-cat post needs prepareBuyCatPost before sendBuyCatPost, because
 * the frame it carries is captured in that earlier call. Link and buy-cat posts start a plain send
 * intent, while a photo post starts the composer for a result and deletes its temporary image when
 * that result comes back.
 */
package com.alsavik.mm.sng.tuna.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alsavik.mm.sng.tuna.InstalledApps;
import com.alsavik.mm.sng.tuna_jp.Tuna;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Twitter posts as the native game asks for them after Tuna started the platform. */
@RunWith(RobolectricTestRunner.class)
public class TwitterPlatformTest {
    private Tuna tuna;
    private TwitterPlatform twitter;

    @Before
    public void startTuna() {
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
        // The platform is a singleton, so every test uses the same object against a freshly built
        // Tuna.
        twitter = TwitterPlatform.getInstance();
    }

    private void installTwitter() throws Exception {
        // Registers a launcher for the Twitter package so the post methods find the app.
        InstalledApps.installLauncher(tuna, "com.twitter.android");
    }

    @Test
    public void buyCatPostCarriesTheCapturedFrame() throws Exception {
        installTwitter();
        // Captures the frame that the following send attaches.
        twitter.prepareBuyCatPost();
        twitter.sendBuyCatPost();

        Intent post = shadowOf(tuna).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals("com.twitter.android", post.getPackage());
        assertEquals("A new cat came to my house!\n#Tuna\n https://tuna.example/", post.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = post.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI is turned into a file path to decode the frame, whose size must match
        // the GL surface view.
        Bitmap frame = BitmapFactory.decodeFile(twitter.getRealPathFromURI(tuna, image));
        assertEquals(tuna.getGlSurfaceView().getWidth(), frame.getWidth());
        assertEquals(tuna.getGlSurfaceView().getHeight(), frame.getHeight());
    }

    @Test
    public void buyCatPostWaitsForAFrame() throws Exception {
        installTwitter();
        // Without a prior prepare call, send starts nothing.
        twitter.sendBuyCatPost();
        assertNull(shadowOf(tuna).getNextStartedActivity());
    }

    @Test
    public void linkPostCarriesTitleAndBundledImage() throws Exception {
        installTwitter();
        twitter.sendTwitterLink("Tama");

        Intent post = shadowOf(tuna).getNextStartedActivity();
        assertEquals("[Tama] Come and play Tuna!\n#Tuna\n https://tuna.example/", post.getStringExtra(Intent.EXTRA_TEXT));
        // The image is a bundled drawable resource URI, not a captured file.
        assertEquals("android.resource://com.alsavik.mm.sng.tuna_jp/drawable/share_twitter",
                post.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void postsWithoutTwitterAppShowTheInstallDialog() {
        twitter.sendTwitterLink("Tama");

        assertNull(shadowOf(tuna).getNextStartedActivity());
        // The link post falls back to an install alert, while the photo post at 764 falls back to
        // a toast.
        assertEquals("Please install Twitter.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void photoPostDeletesItsTempImageWhenTheComposerReturns() throws Exception {
        installTwitter();
        // An 8×6 bitmap is written to a temporary file and sent to the composer for a result.
        twitter.actionPostPhoto(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));

        ShadowActivity.IntentForResult post = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(TwitterPlatform.REQUEST_CODE_TWEET_COMPOSER, post.requestCode);
        File temp = new File(twitter.getRealPathFromURI(tuna, post.intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(temp.exists());
        // Even a cancelled result deletes the temporary image.
        shadowOf(tuna).receiveResult(post.intent, Activity.RESULT_CANCELED, null);
        assertFalse(temp.exists());
    }

    @Test
    public void photoPostWithoutTwitterAppToasts() {
        twitter.actionPostPhoto(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        assertEquals("Please install Twitter.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tuna).getNextStartedActivityForResult());
    }
}
