/*
 * Shows an ad's image in a dimmed dialog, stacked vertically with a themed bar, the ad's content
 * row, a tinted icon and a close icon at the bottom right. onCreate sets the dim, then initScales
 * caches the screen ratios that createLayout multiplies into every size, so the ratios must be
 * loaded before the layout is built. Taps on the image or on the frame around the ad row go to the
 * caller's listener. Taps on the backdrop, the tinted icon, the spacer or the close icon dismiss
 * the dialog. onAttachedToWindow may let the window show over the lock screen, and onStop hands
 * the view tree to RecycleUtils.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.activity.adlist.item.AdContentView;
import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.SharedPreferenceHelper;
import com.igaworks.adpopcorn.cores.common.ImageUtils;
import com.igaworks.adpopcorn.cores.common.ScreenUtils;
import com.igaworks.adpopcorn.cores.model.AdItem;
import com.igaworks.adpopcorn.style.ThemeColors;
import com.igaworks.util.RecycleUtils;

/**
 * 이미지 다이얼로그 클래스
 */
public class ImageDialog extends Dialog {

    /** 전달받은 광고 아이템 */
    private AdItem adItem;
    /** 컨텍스트 */
    private Context context;
    /** 컨텐츠 너비 */
    private int contentWidth;
    /** 압축 모드 여부 */
    private boolean isCompact;
    /** 광고 이미지 클릭 리스너 */
    private View.OnClickListener closeListener;
    /** 배율 */
    private double scaleWidth, scaleHeight;

    /**
     * 이미지 다이얼로그 생성자
     * 
     * @param _context       컨텍스트
     * @param _theme         테마
     * @param _contentWidth  컨텐츠 너비
     * @param _item          광고 아이템
     * @param _isCompact     압축 모드 여부
     * @param _closeListener 광고 이미지 클릭 리스너
     */
    public ImageDialog(Context _context, int _theme, int _contentWidth, AdItem _item, boolean _isCompact,
            android.view.View.OnClickListener _closeListener) {
        super(_context, _theme);
        this.context = _context;
        this.adItem = _item;
        this.contentWidth = _contentWidth;
        this.isCompact = _isCompact;
        this.closeListener = _closeListener;
    }

    /**
     * Derives a height from a width at a 376:720 ratio, truncating toward zero; for example 686
     * gives 686 / 720 * 376 = 358.24, stored as 358.
     */
    private int scaleDimension(int _val) {
        return (int) ((double) _val / 720.0 * 376.0);
    }

    /**
     * Caches the ScreenUtils width and height ratios; until this runs both fields are 0.0, which
     * would make every scaled size and margin in createLayout zero.
     */
    private void initScales() {
        scaleWidth = ScreenUtils.getWidthRatio();
        scaleHeight = ScreenUtils.getHeightRatio();
    }

    private View createLayout() {
        // The image width is the content width less 34 scaled units, and it is used only to derive
        // the image height, since the image itself fills the parent's width. With contentWidth 720
        // and a width ratio of 1.0, imgW is 686 and imgH is 358.
        int imgW = contentWidth - (int) (scaleWidth * 34.0);
        int imgH = scaleDimension(imgW);

        LinearLayout rootLy = new LinearLayout(context);
        rootLy.setOrientation(LinearLayout.VERTICAL);
        rootLy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Setting the orientation to VERTICAL again repeats the earlier call.
        rootLy.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rootLy.setOrientation(LinearLayout.VERTICAL);
        rootLy.setPadding((int) (scaleWidth * 11), 0, (int) (scaleWidth * 11), 0);
        // A tap that lands on the root itself, outside any child that handles clicks, dismisses
        // the dialog.
        rootLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog.this.dismiss();
            }
        });

        View view = new View(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (scaleHeight * 6));
        // The themed bar sits 17 scaled units from the top in compact mode and 111 otherwise,
        // which shifts the whole stack below it.
        viewParams.topMargin = (int) (scaleHeight * (isCompact ? 17 : 111));
        view.setLayoutParams(viewParams);
        view.setBackgroundColor(Color.parseColor(ThemeColors.getThemeColorString(0)));
        rootLy.addView(view);

        final ImageView imgView = new ImageView(context);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imgH));
        // The bitmap and the themed background are set only when a non-null bitmap arrives in the
        // callback, so a failed load leaves the reserved imgH space empty.
        ImageUtils.loadImage(context, adItem.getImageUrl(), imgView, 0, 0,
                new ImageUtils.ImageLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            imgView.setImageBitmap(bitmap);
                            imgView.setBackgroundColor(Color.parseColor(ThemeColors.getThemeColorString(0)));
                        }
                    }
                });
        imgView.setPadding((int) (scaleWidth * 6), 0, (int) (scaleWidth * 6), 0);
        rootLy.addView(imgView);
        // The image and the frame around the ad row forward taps to the caller's closeListener
        // instead of dismissing here, so that listener decides what a tap on the ad does.
        imgView.setOnClickListener(closeListener);

        FrameLayout borderLy = new FrameLayout(context);
        borderLy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        borderLy.setBackgroundColor(Color.parseColor(ThemeColors.getThemeColorString(0)));
        // The frame uses the same 6-unit side padding as the image so the ad row lines up with the
        // image above it.
        borderLy.setPadding((int) (scaleWidth * 6), 0, (int) (scaleWidth * 6), 0);
        borderLy.setOnClickListener(closeListener);

        AdContentView adItemView = AdContentView.create(context, 0);
        adItemView.bind(adItemView, context, adItem, true);
        borderLy.addView(adItemView);
        rootLy.addView(borderLy);

        ImageView downloadImgView = new ImageView(context);
        // Both sides of the icon use the width ratio, keeping it square at 255 scaled units even
        // when the height ratio differs.
        LinearLayout.LayoutParams downloadImgParams = new LinearLayout.LayoutParams((int) (scaleWidth * 255), (int) (scaleWidth * 255));
        downloadImgParams.topMargin = (int) (scaleHeight * 36);
        downloadImgParams.gravity = Gravity.CENTER;
        downloadImgView.setLayoutParams(downloadImgParams);
        AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/ic_pick.png", downloadImgView, false);
        // MULTIPLY blends the asset's pixels with theme color 0, tinting the icon to the theme.
        downloadImgView.setColorFilter(ThemeColors.getThemeColor(0), PorterDuff.Mode.MULTIPLY);
        rootLy.addView(downloadImgView);
        downloadImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog.this.dismiss();
            }
        });

        View emptyView = new View(context);
        // Zero height with weight 1 makes this spacer take all the height left over by the views
        // above, which pushes the close icon to the bottom; tapping the spacer also dismisses.
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog.this.dismiss();
            }
        });
        rootLy.addView(emptyView);

        ImageView closeImgView = new ImageView(context);
        LinearLayout.LayoutParams closeImgParams = new LinearLayout.LayoutParams((int) (scaleWidth * 28), (int) (scaleWidth * 28));
        // In a vertical LinearLayout only the RIGHT part of this gravity takes effect for the
        // child; the spacer above is what keeps the icon at the bottom.
        closeImgParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        closeImgParams.bottomMargin = (int) (scaleHeight * 35);
        closeImgParams.rightMargin = (int) (scaleWidth * 35);
        closeImgView.setLayoutParams(closeImgParams);
        AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/ic_close.png", closeImgView, false);
        closeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog.this.dismiss();
            }
        });
        rootLy.addView(closeImgView);
        return rootLy;
    }

    @Override
    public void onAttachedToWindow() {
        boolean showWhenLocked = SharedPreferenceHelper.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag",
                "use_flag_show_When_locked_sp", false);
        // The flag is read from shared preferences each time the window attaches and defaults to
        // false, so FLAG_SHOW_WHEN_LOCKED is added only when a true value is stored.
        if (showWhenLocked)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND makes the 0.85 dim apply. These fresh params
        // replace the window's existing attributes.
        wlmp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlmp.dimAmount = 0.85f;
        getWindow().setAttributes(wlmp);
        // initScales has to run before createLayout because every size in the layout is multiplied
        // by the cached ratios.
        initScales();
        setContentView(createLayout());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the Dialog's own stop handling, the whole decor view tree is passed to
        // RecycleUtils.recursiveRecycle.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }

}
