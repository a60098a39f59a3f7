/*
 * Lets the user build a picture by placing stickers over a photo, then save it or post it. A photo
 * comes from the camera or the gallery and goes through an external square crop. After a
 * read-storage check it is decoded and becomes the CompositionView background. onActivityResult
 * and onRequestPermissionsResult chain these steps by reusing the same request codes. Sticker data
 * handed over through StickerExtraDataHolder is parsed once in init into a flat sticker list and a
 * category list, which feed the two selection dialogs. viewChange switches between main, add and
 * delete modes, and delete mode keeps a snapshot of the stickers so cancel can put them back.
 */
package com.alsavik.mm.sng.tuna.stickercamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alsavik.mm.sng.tuna.common.Common;
import com.alsavik.mm.sng.tuna.common.ImageHelper;
import com.alsavik.mm.sng.tuna.custom.CustomButton;
import com.alsavik.mm.sng.tuna.facebook.FacebookPlatform;
import com.alsavik.mm.sng.tuna.stickercamera.data.Point;
import com.alsavik.mm.sng.tuna.stickercamera.data.StickerComponentData;
import com.alsavik.mm.sng.tuna.stickercamera.data.StickerListData;
import com.alsavik.mm.sng.tuna.stickercamera.extra.StickerExtraDataHolder;
import com.alsavik.mm.sng.tuna.stickercamera.widget.CatSelectDialog;
import com.alsavik.mm.sng.tuna.stickercamera.widget.CompositionView;
import com.alsavik.mm.sng.tuna.stickercamera.widget.StickerSelectDialog;
import com.alsavik.mm.sng.tuna.twitter.TwitterPlatform;
import com.alsavik.mm.sng.tuna_jp.R;
import com.igaworks.IgawCommon;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity {

    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_STICKER_ARRAY = "sticker_array";
    public static final String EXTRA_STICKER_ARRAY_SIZE = "sticker_array_size";

    /**
     * The four request codes have distinct values and double as permission request codes, so
     * onRequestPermissionsResult can resume the same step that was waiting on a permission.
     */
    private static final int REQ_CODE_TAKE_PICTURE = 100;
    private static final int REQ_CODE_GALLERY = 101;
    private static final int REQ_CODE_CROP_FROM_TAKE_PICTURE = 102;
    private static final int REQ_CODE_CROP_FROM_GALLERY = 103;

    /**
     * Passed to ImageHelper.resizeBitmapImage when a cropped photo becomes the background.
     */
    private static final int BACKGROUND_IMAGE_MAX_WIDTH = 512;		//background bitmap max width

    /**
     * These values are given to viewChange to pick which menus are visible, and viewChange passes
     * them on to CompositionView.setTouchMode.
     */
    public static final int MODE_MAIN = 11;
    public static final int MODE_ADD = 12;
    public static final int MODE_DELETE = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated through setScaleContentView rather than setContentView(int), so the whole view
        // tree is scaled for the screen before init looks views up.
        setScaleContentView(R.layout.activity_stickercamera);
        // Keeps the screen on while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // init must run after the content view is set, because it finds every view by id.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session is opened on resume and closed on pause, so each foreground period of the
        // activity counts as one session.
        IgawCommon.startSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result stops the chain here. It also means results for request
        // codes this activity does not own reach FacebookPlatform only when they are RESULT_OK.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode) {
            // The camera app has written the photo to mImageCaptureUri, and the data Intent is not
            // read. The crop is started with its own request code, so its result returns to the
            // crop branch below.
            case REQ_CODE_TAKE_PICTURE:
                actionCrop(REQ_CODE_CROP_FROM_TAKE_PICTURE);
                break;
            case REQ_CODE_GALLERY:
                // The picked image's Uri is kept because actionCrop reads mImageGalleryUri for the
                // gallery crop code.
                mImageGalleryUri = data.getData();
                actionCrop(REQ_CODE_CROP_FROM_GALLERY);
                break;
            case REQ_CODE_CROP_FROM_TAKE_PICTURE:
            case REQ_CODE_CROP_FROM_GALLERY:
                // The crop code is passed on so that, after a storage grant, actionImageView knows
                // whether the camera temp file must be deleted.
                checkReadExternalPermission(requestCode);
                break;
            default:
                // Request codes not used by this activity are forwarded to FacebookPlatform.
                FacebookPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, does nothing, and the
        // user has to tap again.
        if (grantResults.length > 0) {
            boolean isPermitted = true;
            // Every permission in the request must be granted, or the whole step is dropped. For
            // example, camera granted and write storage denied means actionCamera is not called.
            for(int i=0; i<grantResults.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isPermitted = false;
                    break;
                }
            }

            if(isPermitted) {
                switch(requestCode) {
                    // Only the codes sent by checkCameraPermission and checkReadExternalPermission
                    // are resumed here, and any other code is ignored.
                    case REQ_CODE_TAKE_PICTURE:
                        actionCamera();
                        break;
                    case REQ_CODE_CROP_FROM_TAKE_PICTURE:
                    case REQ_CODE_CROP_FROM_GALLERY:
                        actionImageView(requestCode);
                        break;
                }
            }
        }
    }

    //==================================
    //              UI
    //==================================

    private CompositionView mCompositionView;	//composition view
    /**
     * The FrameLayout holding the composition view. Delete buttons and the flip image view are
     * added to it and removed from it, placed by margins.
     */
    private FrameLayout mLayoutComposition;		//view add position for add delete button
    private LinearLayout mLayoutTopMenu;		//top menu layout
    private LinearLayout mLayoutMainMenu;		//main menu layout
    private LinearLayout mLayoutAddMenu;		//add menu layout
    private LinearLayout mLayoutDeleteMenu;		//delete menu layout
    private LinearLayout mLayoutTooltip;        //tooltip layout

    private Button mBackButton;					//back button (close activity)
    private Button mTooltipButton;              //show tooltip

    private Button mPublishButton;				//publish button (SNS)

    private View mMainView;

    /**
     * Set by actionCamera. It is a FileProvider content Uri on Android M and later and a file Uri
     * before that, and the camera app writes the photo there.
     */
    private Uri mImageCaptureUri;		//photo uri(camera)
    private File mImageCaptureFile;		//photo file(camera), behind mImageCaptureUri
    private Uri mImageGalleryUri;		//photo uri(gallery)
    /**
     * Output of the crop. It is always a file Uri, so getPath gives the real file path, which
     * actionImageView decodes and then deletes.
     */
    private Uri mImageCropUri;			//photo uri(crop)

    private StickerSelectDialog mStickerSelectDialog;
    private CatSelectDialog mCatSelectDialog;

    /**
     * Close buttons created in delete mode, one per sticker. clearDeleteButtonList takes them off
     * the layout and empties the list when delete mode ends.
     */
    private ArrayList<ImageView> mDeleteButtonList;
    private ArrayList<StickerComponentData> mStickerComponentList;      //sticker component list
    /**
     * Snapshot taken on entering delete mode, with copied matrices. OK merges it back and cancel
     * hands it back as the sticker list. It is cleared in both cases.
     */
    private ArrayList<StickerComponentData> mRestorationList;           //restore sticker component list

    /**
     * Every sticker parsed in init, in input order. showStickerDialog filters it by category.
     */
    private ArrayList<StickerListData> stickerArray;
    /**
     * One entry per run of consecutive stickers that share a category index, built in init.
     * showCatDialog shows it.
     */
    private ArrayList<StickerListData> catArray;

    /**
     * Non-null only while the popup is showing. The dismiss methods reset it to null, so a new
     * popup is built each time.
     */
    private PopupWindow popupTooltip;	//show tooltip
    private PopupWindow popupSNS;		//register to SNS

    private Button mTooltipCloseButton;

    private void setScaleContentView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(layoutId, null);
        setContentView(inflatedView);

        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The shorter side is used so the scale is the same in portrait and landscape. Dividing it
        // by density gives dp, and dividing that by 360 gives the scale. For example, 1080px at
        // density 3.0 gives 360dp and scale 1.0, while 1440px at density 3.5 gives 411dp and scale
        // about 1.14.
        int screenWidth = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
        int pixelDpi = (int)(screenWidth / metrics.density);
        float scale = (float)pixelDpi / (360);

        // The root view and this factor are handed to Common.scalingView.
        Common.scalingView(inflatedView, scale);
    }

    /**
     * init camera activity
     * init ui and set button event
     */
    private void init() {
        mStickerComponentList = new ArrayList<StickerComponentData>();
        mRestorationList = new ArrayList<StickerComponentData>();
        mDeleteButtonList = new ArrayList<ImageView>();

        catArray = new ArrayList<>();
        stickerArray = new ArrayList<>();

        // The data is pulled once and cleared further down. If it is null or its size is 0, both
        // lists stay empty and the dialogs show nothing.
        String stickerData = StickerExtraDataHolder.PullStickerData();
        int stickerSize = StickerExtraDataHolder.GetStickerDataSize();

        if (stickerData != null && stickerSize > 0) {
            try {
                JSONObject jStickerData = new JSONObject(stickerData);
                // "wp" is a prefix joined to each entry's "ip" to form an asset path. A missing
                // "wp" or "l" throws before anything is added. A bad entry stops parsing, and the
                // entries before it are kept.
                String wp = jStickerData.getString("wp");
                JSONArray jStickerArray = jStickerData.getJSONArray("l");

                int recentCateIndex = 0;
                StickerListData cateInfo = null;

                for (int i = 0; i < jStickerArray.length(); i++) {
                    JSONObject jSticker = jStickerArray.getJSONObject(i);
                    // optInt and optBoolean give 0 or false for missing keys, so an incomplete
                    // entry is still added with those defaults.
                    int cateIndex = jSticker.optInt("ci");
                    int useLevel = jSticker.optInt("ul");
                    boolean unlock = jSticker.optBoolean("u");
                    String imagePath =  wp + jSticker.optString("ip");

                    stickerArray.add(new StickerListData(cateIndex, useLevel, unlock, imagePath));

                    // A category entry starts whenever the index differs from the previous
                    // sticker's, and it copies that sticker's fields. For example, indices 1,1,2,1
                    // give the categories 1, 2, 1: a new entry for each change, not one per
                    // distinct index. Because recentCateIndex starts at 0, leading entries with
                    // index 0 open no category.
                    if (recentCateIndex != cateIndex) {
                        // 신규 카테고리
                        recentCateIndex = cateIndex;
                        cateInfo = new StickerListData(cateIndex, useLevel, unlock, imagePath);
                        catArray.add(cateInfo);
                    }

                    // A category becomes unlocked as soon as any sticker in its run is unlocked,
                    // even if the sticker that opened it was locked.
                    if (cateInfo != null) {
                        if (unlock) {
                            cateInfo.unlock = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This runs whether or not parsing succeeded, so the holder is emptied after each read.
        StickerExtraDataHolder.ClearStickerData();


        //init ui component
        mCompositionView = (CompositionView)findViewById(R.id.view_activity_camera_compositionview);
        mLayoutComposition = (FrameLayout)findViewById(R.id.layout_activity_camera_layout_composition);

        mLayoutTopMenu = (LinearLayout)findViewById(R.id.layout_activity_camera_layout_top_menu);
        mLayoutMainMenu = (LinearLayout)findViewById(R.id.layout_activity_camera_layout_main_menu);
        mLayoutAddMenu = (LinearLayout)findViewById(R.id.layout_activity_camera_layout_add_menu);
        mLayoutDeleteMenu = (LinearLayout)findViewById(R.id.layout_activity_camera_layout_delete_menu);
        mLayoutTooltip = (LinearLayout)findViewById(R.id.layout_activity_camera_layout_tooltip);

        mBackButton = (Button)findViewById(R.id.btn_activity_camera_back);
        mTooltipButton = (Button)findViewById(R.id.btn_activity_camera_tooltip_info);
        mTooltipCloseButton = (Button)findViewById(R.id.btn_activity_camera_tooltip_close);
        mPublishButton = (Button)findViewById(R.id.btn_activity_camera_publish);

        // One listener serves every button and dispatches by view id.
        View.OnClickListener clickListener = getClickListener();
        mBackButton.setOnClickListener(clickListener);
        mTooltipButton.setOnClickListener(clickListener);
        mTooltipCloseButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_activity_camera_take_picture).setOnClickListener(clickListener);
        findViewById(R.id.btn_activity_camera_gallery).setOnClickListener(clickListener);
        findViewById(R.id.btn_activity_camera_add_sticker).setOnClickListener(clickListener);
        findViewById(R.id.btn_activity_camera_delete_sticker).setOnClickListener(clickListener);
        findViewById(R.id.btn_activity_camera_save_to_gallery).setOnClickListener(clickListener);

        mPublishButton.setOnClickListener(clickListener);

        ((CustomButton)findViewById(R.id.btn_activity_camera_ok_add)).setOnClickListener(clickListener);
        ((CustomButton)findViewById(R.id.btn_activity_camera_cancel_add)).setOnClickListener(clickListener);
        ((CustomButton)findViewById(R.id.btn_activity_camera_ok_delete)).setOnClickListener(clickListener);
        ((CustomButton)findViewById(R.id.btn_activity_camera_cancel_delete)).setOnClickListener(clickListener);
    }

    /**
     * ui component click listener
     * @return OnClickListener object
     */
    private OnClickListener getClickListener() {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any click closes the SNS popup first, so it never stays open behind another
                // action.
                dismissPopupSNS();

                switch(view.getId()) {
                    case R.id.btn_activity_camera_back:
                        actionBack();
                        break;
                    case R.id.btn_activity_camera_tooltip_info:
                        showPopupTooltip();
                        break;
                    case R.id.btn_activity_camera_tooltip_close:
                        dismissPopupTooltip();
                        break;
                    case R.id.btn_activity_camera_save_to_gallery:
                        actionSaveToGallery();
                        break;
                    case R.id.btn_activity_camera_publish:
                        actionPublishToSNS();
                        break;
                    case R.id.btn_activity_camera_take_picture:
                        // The camera goes through a permission check first. The gallery starts
                        // directly with no permission request here.
                        checkCameraPermission();
                        break;
                    case R.id.btn_activity_camera_gallery:
                        actionGallery();
                        break;
                    case R.id.btn_activity_camera_add_sticker:
                        actionAddSticker();
                        break;
                    case R.id.btn_activity_camera_delete_sticker:
                        actionDeleteSticker();
                        break;
                    case R.id.btn_activity_camera_cancel_add:
                        actionCancelAdd();
                        break;
                    case R.id.btn_activity_camera_ok_add:
                        actionAddCompositionView();
                        break;
                    case R.id.btn_activity_camera_ok_delete:
                        actionDeleteCompositionView();
                        break;
                    case R.id.btn_activity_camera_cancel_delete:
                        actionCancelDelete();
                        break;
                }
            }
        };

        return clickListener;
    }

    /**
     * view change by mode
     * main, add, delete
     * @param mode ui change mode
     */
    private void viewChange(int mode) {
        // Each known mode shows exactly one of the main, add or delete menus, and the tooltip
        // layout shows only in add mode. An unknown mode changes no visibility but is still passed
        // to setTouchMode.
        switch(mode) {
            case MODE_MAIN:
                mLayoutTopMenu.setVisibility(View.VISIBLE);
                mLayoutMainMenu.setVisibility(View.VISIBLE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.GONE);
                mLayoutTooltip.setVisibility(View.GONE);
                mBackButton.setVisibility(View.VISIBLE);
                // Returning to main mode also closes any open tooltip popup and brings back the
                // info button.
                dismissPopupTooltip();
                break;
            case MODE_ADD:
                mLayoutTopMenu.setVisibility(View.GONE);
                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.VISIBLE);
                mLayoutDeleteMenu.setVisibility(View.GONE);
                mLayoutTooltip.setVisibility(View.VISIBLE);
                mBackButton.setVisibility(View.GONE);
                break;
            case MODE_DELETE:
                mLayoutTopMenu.setVisibility(View.GONE);
                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.VISIBLE);
                mLayoutTooltip.setVisibility(View.GONE);
                mBackButton.setVisibility(View.GONE);
                break;
        }

        mCompositionView.setTouchMode(mode);
    }

    /**
     * delete sticker component delete button ui clear
     */
    private void clearDeleteButtonList() {
        // This detaches the buttons from the layout and empties the list. Callers reset mode afterwards.
        for(int i=0; i < mDeleteButtonList.size(); i++) {
            ImageView deleteButton = mDeleteButtonList.get(i);
            mLayoutComposition.removeView(deleteButton);
        }
        mDeleteButtonList.clear();
    }

    /**
     * set composition view sticker list
     * @param stickerArray sticker array(asset image path)
     */
    private void setStickerComponentList(StickerListData[] stickerArray) {
        // Each path is opened from the app's assets. An exception on one entry is caught, so the
        // remaining entries are still processed, and only entries that reach add appear in
        // mStickerComponentList.
        AssetManager assetManager = getAssets();

        for(int i=0; i<stickerArray.length; i++) {
            StickerListData stickerData = stickerArray[i];
            Bitmap bitmap = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeStream(assetManager.open(stickerData.imagePath), new Rect(), options);

                StickerComponentData stickerComponentData = new StickerComponentData(bitmap, stickerData.unlock);

                mStickerComponentList.add(stickerComponentData);
            } catch(Exception e) {

            }
        }
    }

    /**
     * composition view set sticker bitmap
     * @param bitmap sticker add
     */
    public void setCompositionViewStickerBitmap(Bitmap bitmap) {
        // The given bitmap becomes the foreground being placed. Its matrix is then read to
        // position a close icon at the sticker's upper right.
        mCompositionView.setForegroundBitmap(bitmap);

        //set delete button position (sticker top corner)
        Matrix matrix = mCompositionView.getForegroundMatrix();
        Point centerPoint = mCompositionView.getCenterPoint(matrix, bitmap.getWidth(), bitmap.getHeight());

        float width = mCompositionView.getScaledWidth(matrix, bitmap.getWidth()) / 4;
        float height = mCompositionView.getScaledHeight(matrix, bitmap.getHeight()) / 4;

        // The point lies a quarter of the scaled size to the right of and above the sticker
        // centre. For example, centre (200,300) with scaled size 160x120 gives (240,270).
        float x = centerPoint.getX() + width;
        float y = centerPoint.getY() - height;

        float canvasWidth = mCompositionView.getWidth();
        float canvasHeight = mCompositionView.getHeight();

        float layoutWidth = mLayoutComposition.getWidth();
        float layoutHeight = mLayoutComposition.getHeight();

        // Shifts from canvas coordinates to layout coordinates by half the size difference, as
        // when the canvas is centred in the frame. With a 720x1000 layout and a 720x800 canvas, y
        // gains 100 and becomes 370.
        x += (layoutWidth - canvasWidth) / 2;
        y += (layoutHeight - canvasHeight) / 2;

        ImageView ivDelete = new ImageView(this);
        Bitmap deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close);
        ivDelete.setImageBitmap(deleteBitmap);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // The margins put the icon's centre on that point. A 48x48 icon at (240,370) gets left and
        // top margins of 216 and 346.
        params.setMargins((int)x - (deleteBitmap.getWidth() / 2), (int)y - (deleteBitmap.getHeight() / 2), 0, 0);

        ivDelete.setLayoutParams(params);

        // Switches to add mode so the OK and cancel add menu appears.
        viewChange(MODE_ADD);
    }

    //==================================
    //              Common
    //==================================

    /**
     * action back camera activity
     */
    void actionBack() {
        finish();
    }

    //==================================
    //              Camera
    //==================================

    void actionCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp gives each capture a distinct file name. The file sits at the root of
        // external storage.
        String fileName = "cats_go_pic_tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        mImageCaptureFile = new File(Environment.getExternalStorageDirectory(), fileName);

        // From Android M on, the camera app receives a FileProvider content Uri, whose authority
        // string must match a provider declared for the app. Earlier versions get a plain file
        // Uri.
        if(Build.VERSION_CODES.M<=Build.VERSION.SDK_INT) {
            mImageCaptureUri = FileProvider.getUriForFile(CameraActivity.this, "com.alsavik.mm.sng.tuna_jp.fileprovider", mImageCaptureFile);
        } else {
            mImageCaptureUri = Uri.fromFile(mImageCaptureFile);
        }

        // The camera app writes its output to this Uri, which is why onActivityResult never reads
        // data for this request code.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(takePictureIntent, REQ_CODE_TAKE_PICTURE);
    }

    void checkCameraPermission() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int hasWriteExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Camera and write-storage permission are both required. If either is missing, both are
        // requested together under REQ_CODE_TAKE_PICTURE, and a full grant calls actionCamera.
        if(hasCameraPermission == PackageManager.PERMISSION_GRANTED &&
                hasWriteExternalPermission == PackageManager.PERMISSION_GRANTED) {
            actionCamera();
        } else {
            String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permission, REQ_CODE_TAKE_PICTURE);
        }
    }

    //==================================
    //              Gallery
    //==================================

    void actionGallery() {
        Intent getPhotoIntent = new Intent(Intent.ACTION_PICK);
        // Restricted to images. createChooser, with an empty title, lets the user pick the app.
        getPhotoIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);

        // If no app can handle the pick, nothing happens and no message is shown.
        if(getPhotoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(getPhotoIntent, ""), REQ_CODE_GALLERY);
        }
    }

    //==================================
    //              Crop
    //==================================

    void actionCrop(int requestCode) {
        // The request code passed in picks the source Uri and is also the code the crop result
        // comes back with. Camera crops read mImageCaptureUri and every other code reads
        // mImageGalleryUri.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        if(requestCode == REQ_CODE_CROP_FROM_TAKE_PICTURE) {
            cropIntent.setDataAndType(mImageCaptureUri, "image/*");
        } else {
            cropIntent.setDataAndType(mImageGalleryUri, "image/*");
        }

        // The crop output goes to a new timestamped file at the root of external storage.
        // actionImageView later reads it by path and deletes it.
        String fileName = "cats_go_tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

        // Display Width, Height
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        // Equal aspect values ask the crop app for a square selection.
        int cropAspectRatioX = 1;
        int cropAspectRatioY = 1;

        cropIntent.putExtra("aspectX", cropAspectRatioX);
        cropIntent.putExtra("aspectY", cropAspectRatioY);

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);
        // Lets the crop app read the source when it is a content Uri, such as the FileProvider Uri
        // made for the camera.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(cropIntent, requestCode);
    }

    void checkReadExternalPermission(int requestCode) {
        // Reading the cropped file needs read storage. The crop request code is reused for the
        // permission request, so a grant resumes actionImageView with the same source.
        int hasReadExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if(hasReadExternalPermission == PackageManager.PERMISSION_GRANTED) {
            actionImageView(requestCode);
        } else {
            String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
    }

    //==================================
    //              Image View
    //==================================

    void actionImageView(int requestCode) {
        // Without a crop Uri there is nothing to read, so a toast is shown and no temp file is
        // touched.
        if(mImageCropUri == null) {
            Toast.makeText(this, R.string.camera_fail_load_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        // The crop output is read by path. A failed decode or resize leaves the current background
        // unchanged, with no message.
        Bitmap bitmap = BitmapFactory.decodeFile(mImageCropUri.getPath());
        if(bitmap != null) {
            Bitmap resizeBitmap = new ImageHelper().resizeBitmapImage(bitmap, BACKGROUND_IMAGE_MAX_WIDTH);
            if(resizeBitmap != null) {
                mCompositionView.setBackgroundBitmap(resizeBitmap);
            }
        }

        //delete temporary crop & take picture files
        if(mImageCropUri != null) {
            // The crop file is removed whether or not decoding worked, so a failed crop leaves no
            // file behind.
            File cropFile = new File(mImageCropUri.getPath());
            if(cropFile.exists()) {
                cropFile.delete();
            }
        }

        // The camera capture file is only removed on the camera path. A gallery image belongs to
        // the gallery and is never deleted. The file is kept beside its Uri: a FileProvider
        // content Uri's path is not the file's path.
        if(requestCode == REQ_CODE_CROP_FROM_TAKE_PICTURE && mImageCaptureFile != null) {
            File tmpFile = mImageCaptureFile;
            if(tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    //==================================
    //              Save To Gallery
    //==================================

    void actionSaveToGallery() {
        // The dialog appears only when write returns true. A false result shows nothing.
        if(mCompositionView.write()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alertDialog;

            builder.setTitle(R.string.camera_save_to_gallery)
                    .setMessage(R.string.camera_complete_save_to_gallery)
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    //==================================
    //              Publish To SNS
    //==================================

    void actionPublishToSNS() {
        // Posting needs a background photo. Without one a toast is shown and no popup opens, and
        // add and delete below use the same guard.
        if(!mCompositionView.isLoadedBackground()) {
            Toast.makeText(this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        showPopupSNS();
    }

    //==================================
    //              Add Sticker
    //==================================

    void actionAddSticker() {
        if(!mCompositionView.isLoadedBackground()) {
            Toast.makeText(this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        showCatDialog();
    }

    void actionDeleteSticker() {
        if(!mCompositionView.isLoadedBackground()) {
            Toast.makeText(this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<StickerComponentData> stickerComponentList = mCompositionView.getStickerComponentList();

        // The first pass snapshots every sticker. The same bitmap reference is passed on, but the
        // matrix values are copied into a new Matrix, so moving stickers in delete mode does not
        // change the snapshot that cancel uses.
        for(int i=0; i<stickerComponentList.size(); i++) {
            StickerComponentData stickerComponentData = stickerComponentList.get(i);
            Bitmap bitmap = stickerComponentData.getBitmap();
            Matrix matrix = stickerComponentData.getMatrix();

            float[] values = mCompositionView.getMatrixValue(matrix);

            Matrix newMatrix = new Matrix();
            newMatrix.setValues(values);

            StickerComponentData newObject = new StickerComponentData(bitmap, newMatrix);
            mRestorationList.add(newObject);
        }

        //make delete button
        for(int i=0; i < stickerComponentList.size(); i++) {
            StickerComponentData stickerComponentData = stickerComponentList.get(i);

            Bitmap bitmap = stickerComponentData.getBitmap();
            Matrix matrix = stickerComponentData.getMatrix();

            float[] values = mCompositionView.getMatrixValue(matrix);

            //set delete button position (sticker top corner)
            Point centerPoint = mCompositionView.getCenterPoint(matrix, bitmap.getWidth(), bitmap.getHeight());

            float width = mCompositionView.getScaledWidth(matrix, bitmap.getWidth()) / 4;
            float height = mCompositionView.getScaledHeight(matrix, bitmap.getHeight()) / 4;

            // Same placement as setCompositionViewStickerBitmap: a quarter of the scaled size
            // right of and above the centre, shifted into layout coordinates, with the icon
            // centred on the point.
            float x = centerPoint.getX() + width;
            float y = centerPoint.getY() - height;

            float canvasWidth = mCompositionView.getWidth();
            float canvasHeight = mCompositionView.getHeight();

            float layoutWidth = mLayoutComposition.getWidth();
            float layoutHeight = mLayoutComposition.getHeight();

            x += (layoutWidth - canvasWidth) / 2;
            y += (layoutHeight - canvasHeight) / 2;

            ImageView ivDelete = new ImageView(this);
            Bitmap deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close);
            ivDelete.setImageBitmap(deleteBitmap);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
            params.setMargins((int)x - (deleteBitmap.getWidth() / 2), (int)y - (deleteBitmap.getHeight() / 2), 0, 0);

            ivDelete.setLayoutParams(params);

            // The button and its component point at each other, through the view tag and
            // setDeleteButtonView, so the click handler knows which sticker to remove.
            stickerComponentData.setDeleteButtonView(ivDelete);
            ivDelete.setTag(stickerComponentData);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StickerComponentData componentData = (StickerComponentData)view.getTag();
                    // Removes the sticker and takes its button off the layout at once. The button
                    // stays in mDeleteButtonList until clearDeleteButtonList runs.
                    mCompositionView.removeStickerComponentObject(componentData);
                    mLayoutComposition.removeView(view);
                }
            });

            mLayoutComposition.addView(ivDelete);
            mDeleteButtonList.add(ivDelete);
        }

        // Switches to delete mode only after all buttons are in the layout.
        viewChange(MODE_DELETE);
    }

    void actionAddCompositionView() {
        // The flip image view is taken off the layout, and the current foreground is then
        // committed as a placed sticker. Cancel below removes the same view but discards the
        // foreground.
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());
        mCompositionView.addStickerComponentObject();
        viewChange(MODE_MAIN);
    }

    void actionCancelAdd() {
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());
        mCompositionView.clearForegroundBitmap();
        viewChange(MODE_MAIN);
    }

    void actionDeleteCompositionView() {
        // OK: the snapshot is handed to mergeStickerComponentList and then cleared, so the next
        // delete session starts from an empty list.
        mCompositionView.mergeStickerComponentList(mRestorationList);
        mRestorationList.clear();
        clearDeleteButtonList();
        viewChange(MODE_MAIN);
    }

    void actionCancelDelete() {
        // Cancel: the snapshot taken in actionDeleteSticker is handed back as the sticker list.
        // Then the close buttons are removed and main mode returns.
        mCompositionView.setStickerComponentList(mRestorationList);
        mRestorationList.clear();
        clearDeleteButtonList();
        viewChange(MODE_MAIN);
    }

    //==================================
    //              Popup
    //==================================

    void showPopupTooltip() {
        // Showing the tooltip again first dismisses the open one, so only one exists at a time.
        if(popupTooltip != null) {
            dismissPopupTooltip();
        }

        int width = mTooltipButton.getWidth();

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_tooltip, null);

        popupTooltip = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Opens below the info button, shifted left by three button widths. A 40px button gives an
        // offset of -120px.
        popupTooltip.showAsDropDown(mTooltipButton, -(3 * width), 0);

        // The info button hides and the close button shows until dismissPopupTooltip swaps them
        // back.
        mTooltipButton.setVisibility(View.GONE);
        mTooltipCloseButton.setVisibility(View.VISIBLE);
    }

    void dismissPopupTooltip() {
        if(popupTooltip != null) {
            popupTooltip.dismiss();
            popupTooltip = null;
        }

        mTooltipButton.setVisibility(View.VISIBLE);
        mTooltipCloseButton.setVisibility(View.GONE);
    }

    void showPopupSNS() {
        if(popupSNS != null) {
            dismissPopupTooltip();
        }

        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Unlike setScaleContentView, this uses the current width, so landscape gives a larger
        // scale. For example, 1920px at density 3.0 gives 640dp and scale about 1.78.
        float widthPixels = metrics.widthPixels;

        int pixelDpi = (int)(widthPixels / metrics.density);
        float scale = (float)pixelDpi / (360);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_sns, null);
        popupSNS = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button buttonFacebook = (Button)layout.findViewById(R.id.btn_popup_sns_facebook);
        Button buttonInstagram = (Button)layout.findViewById(R.id.btn_popup_sns_instagram);
        Button buttonTwitter = (Button)layout.findViewById(R.id.btn_popup_sns_twitter);

        buttonFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The publish bitmap is built on each tap. If it is null, nothing is posted and no
                // message is shown.
                Bitmap bitmap = mCompositionView.getPublishBitmap();

                if(bitmap != null) {
                    FacebookPlatform fbPlatform = FacebookPlatform.getInstance();
                    fbPlatform.actionPostPhoto(bitmap);
                }
            }
        });

        buttonInstagram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button only shows a toast and posts nothing.
                Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil, Toast.LENGTH_SHORT).show();
            }
        });

        buttonTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap bitmap = mCompositionView.getPublishBitmap();

                if(bitmap != null) {
                    TwitterPlatform twitterPlatform = TwitterPlatform.getInstance();
                    twitterPlatform.actionPostPhoto(bitmap);
                }
            }
        });

        // The offsets are designed in 360dp units and scaled. At scale 1.0 the popup opens 124px
        // left of and 10px below the publish button.
        popupSNS.showAsDropDown(mPublishButton, (int)(-124 * scale), (int)(10 * scale));
    }

    void dismissPopupSNS() {
        if(popupSNS != null) {
            popupSNS.dismiss();
            popupSNS = null;
        }
    }

    public void showCatDialog() {
        // The dialog is created on first use and reused afterwards, with the category list set
        // again each time it is shown.
        if(mCatSelectDialog == null) {
            mCatSelectDialog = new CatSelectDialog(this, catArray);
        } else {
            mCatSelectDialog.setStickerArray(catArray);
        }
        mCatSelectDialog.show();
    }

    public void showStickerDialog(int index) {
        ArrayList<StickerListData> tmpArrayList = new ArrayList<>();

        // Keeps only the stickers whose catIndex equals index. With stickers in categories 1,1,2
        // and index 2, only the third is shown. An index with no match gives an empty list.
        for (int i = 0; i < stickerArray.size(); i++) {
            StickerListData trgtSticker = stickerArray.get(i);
            if (index == trgtSticker.catIndex) {
                tmpArrayList.add(trgtSticker);
            }
        }

        if(mStickerSelectDialog == null) {
            mStickerSelectDialog = new StickerSelectDialog(this, tmpArrayList);
        } else {
            mStickerSelectDialog.setStickerArray(tmpArrayList);
        }
        mStickerSelectDialog.show();
    }
}
