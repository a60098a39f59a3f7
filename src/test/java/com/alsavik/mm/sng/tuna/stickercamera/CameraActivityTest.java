/*
 * Robolectric tests that drive CameraActivity the way Tuna launches it, playing the external apps
 * by answering its activity results. open puts the JSON from stickerJson into
 * StickerExtraDataHolder, launches the screen from the game and keeps cam and comp for the test.
 * gallery and crop then load a background, which most actions need first. Later helpers click
 * buttons and dialog items and idle the main looper so posted work finishes before assertions. The
 * tests cover taking or picking a photo, the two-step sticker dialog, dragging and flipping,
 * delete mode, saving, the publish popup, the tooltip and failure paths.
 */
package com.alsavik.mm.sng.tuna.stickercamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavik.mm.sng.tuna.InstalledApps;
import com.alsavik.mm.sng.tuna.stickercamera.data.StickerComponentData;
import com.alsavik.mm.sng.tuna.stickercamera.extra.StickerExtraDataHolder;
import com.alsavik.mm.sng.tuna.stickercamera.widget.CompositionView;
import com.alsavik.mm.sng.tuna.twitter.TwitterPlatform;
import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Each action of the sticker camera screen, started as the native game starts it: the sticker JSON
 * put in StickerExtraDataHolder, then an Intent from the game (Tuna) to CameraActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private Tuna game;
    private CameraActivity cam;
    /**
     * The composition view; most assertions read its foreground matrix, sticker list and
     * background flag.
     */
    private CompositionView comp;

    @Before
    public void startGame() {
        // Undecodable data gives null, as on a device (Robolectric's default decodes anything).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The game activity owns the files dir for all test pictures and records the intents that
        // CameraActivity and the share actions start.
        game = Robolectric.buildActivity(Tuna.class).setup().get();
    }

    // ---- helpers ----

    private static void idle() {
        // Runs tasks posted to the main looper, so the effects of a click or result are in place
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File png(String name, int size, int color) throws Exception {
        // A solid square lets later checks tell pictures apart by width, e.g. 30 for st_b.png.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(game.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Category 1: a locked then an unlocked sticker; category 2: one locked sticker. */
    private String stickerJson() throws Exception {
        png("st_a.png", 40, Color.RED);
        png("st_b.png", 30, Color.GREEN);
        png("st_c.png", 20, Color.BLUE);
        // The wp value ends in "/st_" and each ip is appended to it, so "a.png" resolves to
        // files/st_a.png; the deletion at 577 relies on this join. Only b.png has u set to true,
        // and it is the sticker the tests place.
        return "{\"wp\":\"" + game.getFilesDir() + "/st_\",\"l\":["
                + "{\"ci\":1,\"ul\":1,\"u\":false,\"ip\":\"a.png\"},"
                + "{\"ci\":1,\"ul\":2,\"u\":true,\"ip\":\"b.png\"},"
                + "{\"ci\":2,\"ul\":9,\"u\":false,\"ip\":\"c.png\"}]}";
    }

    private void open(String json) {
        // With null nothing is put into the holder, which the empty-dialog test uses.
        if (json != null) StickerExtraDataHolder.PutStickerData(json, json.length());
        // Starting through the game and building from the recorded intent gives CameraActivity
        // exactly the intent the game sent; visible() attaches the window so clicks and popups
        // work.
        game.startActivity(new Intent(game, CameraActivity.class));
        Intent started = shadowOf(game).getNextStartedActivity();
        cam = Robolectric.buildActivity(CameraActivity.class, started).setup().visible().get();
        comp = cam.findViewById(R.id.view_activity_camera_compositionview);
        idle();
    }

    private void click(int id) {
        cam.findViewById(id).performClick();
        idle();
    }

    private int shown(int id) {
        return cam.findViewById(id).getVisibility();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the crop screen: writes the cropped picture (or bytes) where it was told, returns OK. */
    private File crop(byte[] garbage) throws Exception {
        // Consumes the crop request, which must be the next activity started for a result.
        IntentForResult c = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", c.intent.getAction());
        File out = new File(((Uri) c.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A null argument leaves a real 600 px yellow PNG at the requested output path, while
        // given bytes simulate a crop that cannot be decoded.
        if (garbage == null) {
            png("crop.png", 600, Color.YELLOW).renameTo(out);
        } else {
            try (OutputStream o = new FileOutputStream(out)) { o.write(garbage); }
        }
        // The result carries no data Intent, so the activity must read the crop from the output
        // path it chose itself.
        shadowOf(cam).receiveResult(c.intent, Activity.RESULT_OK, null);
        idle();
        return out;
    }

    private File gallery(byte[] garbage) throws Exception {
        // Read access is granted up front, so the gallery path loads the crop at once instead of
        // first asking for permission as the camera path does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers a fake picker activity with an ACTION_PICK filter for image content, so the
        // pick intent resolves to an activity.
        ComponentName picker = new ComponentName("gallery.app", "gallery.app.Pick");
        ShadowPackageManager pm = shadowOf(cam.getPackageManager());
        pm.addActivityIfNotPresent(picker);
        IntentFilter f = new IntentFilter(Intent.ACTION_PICK, MediaStore.Images.Media.CONTENT_TYPE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(picker, f);

        click(R.id.btn_activity_camera_gallery);
        IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
        // The activity wraps its pick intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri photo = Uri.fromFile(png("photo.png", 300, Color.CYAN));
        // The picked photo is a 300 px cyan PNG returned as a file URI in the result data.
        shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return crop(garbage);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void pick(int position) {
        GridView grid = dialog().findViewById(R.id.grid_dialog_sticker_select_list);
        // The position doubles as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private View next() {
        return dialog().findViewById(R.id.btn_dialog_sticker_select_next);
    }

    /** Add, category 1, its unlocked sticker (the second), done: the sticker to place. */
    private void chooseSticker() {
        // Opens the dialog, picks category 0, goes on, picks item 1 (st_b.png, the only entry with
        // u true) and confirms, leaving a sticker ready to place.
        click(R.id.btn_activity_camera_add_sticker);
        pick(0);
        next().performClick();
        idle();
        pick(1);
        next().performClick();
        idle();
    }

    private List<View> deleteButtons() {
        ViewGroup layout = cam.findViewById(R.id.layout_activity_camera_layout_composition);
        List<View> buttons = new ArrayList<>();
        // Delete buttons are told apart from other children of the composition layout by their
        // StickerComponentData tag.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getTag() instanceof StickerComponentData) buttons.add(layout.getChildAt(i));
        return buttons;
    }

    private float value(int index) {
        float[] v = new float[9];
        // Reads the nine matrix values; callers index them with Matrix constants such as MTRANS_X.
        comp.getForegroundMatrix().getValues(v);
        return v[index];
    }

    // ---- actions ----

    @Test
    public void takePictureAsksPermissionsThenCameraThenCropGivesBackground() throws Exception {
        open(stickerJson());
        click(R.id.btn_activity_camera_take_picture);
        // Camera and write-storage permissions are asked together, in that order.
        String[] asked = shadowOf(cam).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
        // Robolectric records the permission request as a started activity, so it is consumed here
        // to reach the camera intent behind it.
        shadowOf(cam).getNextStartedActivityForResult(); // the permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Both grants come back under request code 100, after which the activity starts the
        // capture intent.
        cam.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        IntentForResult camera = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri capture = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture goes through the app's FileProvider rather than a file URI.
        assertEquals("com.alsavik.mm.sng.tuna_jp.fileprovider", capture.getAuthority());
        try (OutputStream o = cam.getContentResolver().openOutputStream(capture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The provider maps the capture URI to a file of the same name in external storage.
        File captured = new File(Environment.getExternalStorageDirectory(), capture.getLastPathSegment());
        assertTrue(captured.exists());
        shadowOf(cam).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // the crop screen gets the capture; reading its output asks for READ_EXTERNAL_STORAGE first
        IntentForResult c = shadowOf(cam).getNextStartedActivityForResult();
        // The crop is handed the capture URI as its input.
        assertEquals(capture, c.intent.getData());
        File out = new File(((Uri) c.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png("crop.png", 600, Color.YELLOW).renameTo(out);
        shadowOf(cam).receiveResult(c.intent, Activity.RESULT_OK, null);
        // Right after the crop returns, the background is not loaded yet, because reading the
        // output first requests READ_EXTERNAL_STORAGE.
        assertFalse(comp.isLoadedBackground());
        String[] read = shadowOf(cam).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, read[0]);
        cam.onRequestPermissionsResult(102, read, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(comp.isLoadedBackground());
        // Once the background loads, both the crop output and the captured photo are deleted.
        assertFalse(out.exists());
        assertFalse(captured.exists());
    }

    @Test
    public void galleryThenCropGivesBackground() throws Exception {
        open(stickerJson());
        File cropped = gallery(null);
        assertTrue(comp.isLoadedBackground());
        // The crop output is deleted, but the picked gallery photo is kept.
        assertFalse(cropped.exists());
        assertTrue(new File(game.getFilesDir(), "photo.png").exists());
    }

    @Test
    public void addStickerRefusesLockedEntriesAndPlacesTheChosenOne() throws Exception {
        open(stickerJson());
        gallery(null);
        click(R.id.btn_activity_camera_add_sticker);
        // Three entries give two categories because they are grouped by ci.
        assertEquals(2, ((GridView) dialog().findViewById(R.id.grid_dialog_sticker_select_list)).getCount());
        // Next stays disabled until a usable category is chosen; the second category, whose only
        // entry is locked, leaves it disabled.
        assertFalse(next().isEnabled());
        pick(1);
        assertFalse(next().isEnabled());
        pick(0);
        assertTrue(next().isEnabled());
        Dialog cats = dialog();
        next().performClick();
        idle();
        // Cancelling the sticker step returns to the same category dialog with its selection
        // cleared.
        dialog().findViewById(R.id.btn_dialog_sticker_select_cancel).performClick();
        idle();
        assertSame(cats, dialog());
        assertTrue(cats.isShowing());
        assertFalse(next().isEnabled());
        pick(0);
        next().performClick();
        idle();
        GridView stickers = dialog().findViewById(R.id.grid_dialog_sticker_select_list);
        assertEquals(2, stickers.getCount());
        ImageView thumb = stickers.getChildAt(1).findViewById(R.id.image_item_stickerlist_image);
        // Row 1 shows st_b.png, and its 30 px width shows the thumbnail is not scaled.
        assertEquals(30, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        // Selecting the locked first sticker keeps next disabled.
        pick(0);
        assertFalse(next().isEnabled());
        pick(1);
        next().performClick();
        idle();
        // Confirming closes the dialog, shows the add menu and attaches the flip view over the new
        // sticker.
        assertFalse(dialog().isShowing());
        assertEquals(View.VISIBLE, shown(R.id.layout_activity_camera_layout_add_menu));
        assertNotNull(comp.getForegroundFlipImageView().getParent());
    }

    @Test
    public void buttonsOfTheScreenAndBothDialogsKeepTheLayoutTextSize() throws Exception {
        open(stickerJson());
        gallery(null);
        // Buttons are expected at 14sp in pixels for these display metrics, within 0.01.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, cam.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) cam.findViewById(R.id.btn_activity_camera_back)).getTextSize(), 0.01);
        click(R.id.btn_activity_camera_add_sticker);
        assertEquals(size, ((TextView) next()).getTextSize(), 0.01);
        pick(0);
        next().performClick();
        idle();
        assertEquals(size, ((TextView) next()).getTextSize(), 0.01);
    }

    @Test
    public void stickerMovesByTouchAndFlipsThenOkKeepsIt() throws Exception {
        open(stickerJson());
        gallery(null);
        chooseSticker();
        float x = value(Matrix.MTRANS_X), y = value(Matrix.MTRANS_Y);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; only the coordinates matter to the drag.
        comp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        comp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 90, 0));
        comp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 90, 0));
        // Dragging from (100,100) to (120,90) shifts the translation by +20 in x and −10 in y.
        assertEquals(x + 20, value(Matrix.MTRANS_X), 0.01);
        assertEquals(y - 10, value(Matrix.MTRANS_Y), 0.01);
        comp.getForegroundFlipImageView().performClick();
        // A negative x scale shows the sticker was mirrored.
        assertTrue(value(Matrix.MSCALE_X) < 0);

        click(R.id.btn_activity_camera_ok_add);
        // OK commits exactly one sticker, the 30 px st_b.png, and detaches the flip view.
        assertEquals(1, comp.getStickerComponentList().size());
        assertEquals(30, comp.getStickerComponentList().get(0).getBitmap().getWidth());
        assertNull(comp.getForegroundFlipImageView().getParent());
        assertEquals(View.VISIBLE, shown(R.id.layout_activity_camera_layout_main_menu));
    }

    @Test
    public void cancelAddDropsTheSticker() throws Exception {
        open(stickerJson());
        gallery(null);
        chooseSticker();
        click(R.id.btn_activity_camera_cancel_add);
        assertEquals(0, comp.getStickerComponentList().size());
        assertEquals(View.VISIBLE, shown(R.id.layout_activity_camera_layout_main_menu));
    }

    @Test
    public void deleteButtonRemovesAStickerAndOkKeepsTheRemoval() throws Exception {
        open(stickerJson());
        gallery(null);
        chooseSticker();
        click(R.id.btn_activity_camera_ok_add);
        chooseSticker();
        click(R.id.btn_activity_camera_ok_add);
        click(R.id.btn_activity_camera_delete_sticker);
        assertEquals(View.VISIBLE, shown(R.id.layout_activity_camera_layout_delete_menu));
        // Two committed stickers give two delete buttons.
        assertEquals(2, deleteButtons().size());
        deleteButtons().get(0).performClick();
        // A delete button removes its sticker from the list immediately, before OK.
        assertEquals(1, comp.getStickerComponentList().size());
        click(R.id.btn_activity_camera_ok_delete);
        assertEquals(1, comp.getStickerComponentList().size());
        // Leaving delete mode removes all delete buttons.
        assertEquals(0, deleteButtons().size());
        assertEquals(View.VISIBLE, shown(R.id.layout_activity_camera_layout_main_menu));
    }

    @Test
    public void cancelDeleteRestoresTheStickers() throws Exception {
        open(stickerJson());
        gallery(null);
        chooseSticker();
        click(R.id.btn_activity_camera_ok_add);
        click(R.id.btn_activity_camera_delete_sticker);
        deleteButtons().get(0).performClick();
        assertEquals(0, comp.getStickerComponentList().size());
        click(R.id.btn_activity_camera_cancel_delete);
        // Cancel puts back the sticker removed in delete mode.
        assertEquals(1, comp.getStickerComponentList().size());
        assertEquals(0, deleteButtons().size());
    }

    @Test
    public void saveToGalleryWritesAndConfirms() throws Exception {
        open(stickerJson());
        gallery(null);
        click(R.id.btn_activity_camera_save_to_gallery);
        // Saving shows an alert titled "Save to gallery" with the completion message.
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Save to gallery", shown.getTitle().toString());
        assertEquals(cam.getString(R.string.camera_complete_save_to_gallery), shown.getMessage().toString());
    }

    @Test
    public void publishPopupPostsToFacebookAndTwitterAndToastsInstagram() throws Exception {
        open(stickerJson());
        gallery(null);
        click(R.id.btn_activity_camera_publish);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View sns = popup.getContentView();

        sns.findViewById(R.id.btn_popup_sns_instagram).performClick();
        // Instagram only shows a toast.
        assertEquals(cam.getString(R.string.camera_on_the_anvil), toast());

        InstalledApps.installLauncher(cam, "com.facebook.katana");
        sns.findViewById(R.id.btn_popup_sns_facebook).performClick();
        // The share intent is recorded on the game's shadow, so it is started through the game
        // activity.
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries the composed picture as an EXTRA_STREAM.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        sns.findViewById(R.id.btn_popup_sns_twitter).performClick();
        // Without the Twitter app a toast asks the user to install it.
        assertEquals(cam.getString(R.string.twitter_need_install), toast());
        InstalledApps.installLauncher(cam, "com.twitter.android");
        sns.findViewById(R.id.btn_popup_sns_twitter).performClick();
        // With the app installed, the tweet goes through startActivityForResult on the game
        // activity with the composer request code.
        IntentForResult tweet = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(TwitterPlatform.REQUEST_CODE_TWEET_COMPOSER, tweet.requestCode);
        assertNotNull(tweet.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tooltipOpensAndCloses() throws Exception {
        open(stickerJson());
        gallery(null);
        chooseSticker();
        click(R.id.btn_activity_camera_tooltip_info);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        // The info button hides while the tooltip is open and returns when it closes.
        assertEquals(View.GONE, shown(R.id.btn_activity_camera_tooltip_info));
        click(R.id.btn_activity_camera_tooltip_close);
        assertFalse(tip.isShowing());
        assertEquals(View.VISIBLE, shown(R.id.btn_activity_camera_tooltip_info));
    }

    @Test
    public void backFinishes() throws Exception {
        open(stickerJson());
        click(R.id.btn_activity_camera_back);
        assertTrue(cam.isFinishing());
    }

    // ---- error paths ----

    @Test
    public void noStickerDataGivesAnEmptyCategoryDialog() throws Exception {
        open(null);
        gallery(null);
        click(R.id.btn_activity_camera_add_sticker);
        // Without sticker data the category grid is empty and next stays disabled.
        assertEquals(0, ((GridView) dialog().findViewById(R.id.grid_dialog_sticker_select_list)).getCount());
        assertFalse(next().isEnabled());
    }

    @Test
    public void noBackgroundRefusesAddDeletePublishAndSavesNothing() throws Exception {
        open(stickerJson());
        // The dialog is recorded before the clicks so the test can show that saving opens none.
        Dialog before = dialog();
        // Each of these buttons toasts the need-photo message while there is no background.
        for (int id : new int[] {R.id.btn_activity_camera_add_sticker, R.id.btn_activity_camera_delete_sticker,
                R.id.btn_activity_camera_publish}) {
            ShadowToast.reset();
            click(id);
            assertEquals(cam.getString(R.string.camera_need_add_photo), toast());
        }
        // saving writes nothing and, as its comment says, a failed save shows nothing
        ShadowToast.reset();
        click(R.id.btn_activity_camera_save_to_gallery);
        assertNull(toast());
        assertSame(before, dialog());
        // No publish popup was ever shown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void missingStickerFilePlacesNothingAndClosesTheDialog() throws Exception {
        open(stickerJson());
        gallery(null);
        // Deleted after the screen has opened, so loading the chosen sticker fails.
        new File(game.getFilesDir(), "st_b.png").delete();
        chooseSticker();
        assertFalse(dialog().isShowing());
        assertNull(comp.getForegroundFlipImageView().getParent());
        assertEquals(View.VISIBLE, shown(R.id.layout_activity_camera_layout_main_menu));
    }

    @Test
    public void photoThatFailsToLoadLeavesNoBackground() throws Exception {
        open(stickerJson());
        // a read grant with no crop behind it (the screen was made anew meanwhile)
        cam.onRequestPermissionsResult(102, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A read grant with no pending crop shows the load-failure toast.
        assertEquals(cam.getString(R.string.camera_fail_load_photo), toast());

        // A crop that cannot be decoded leaves no background but is still deleted.
        File cropped = gallery("not a picture".getBytes());
        assertFalse(comp.isLoadedBackground());
        assertFalse(cropped.exists());
    }
}
