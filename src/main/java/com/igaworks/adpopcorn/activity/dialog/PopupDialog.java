/*
 * Shows an ad offer in a dimmed dialog made of three stacked blocks. A header holds the app icon,
 * the title and a campaign-type badge; a body holds an optional banner, a scrolling description
 * and the reward text; a bottom row holds confirm and cancel buttons. onCreate sets the dim, then
 * initDrawables loads the screen ratios and builds the shared backgrounds before createContentView
 * uses both, so that order must hold. The isFullWidth flag widens every block from 600 to 974
 * scaled units and hides the banner. Confirm goes to the caller's listener and cancel only
 * dismisses.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.widget.RoundImageView;
import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.SharedPreferenceHelper;
import com.igaworks.adpopcorn.cores.common.DialogLabels;
import com.igaworks.adpopcorn.cores.common.ImageUtils;
import com.igaworks.adpopcorn.cores.common.ScreenUtils;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.AdItem;
import com.igaworks.adpopcorn.style.ThemeColors;
import com.igaworks.util.RecycleUtils;

/**
 * 팝업 다이얼로그 클래스
 */
public class PopupDialog extends Dialog {

    /** 전달받은 광고 아이템 */
    private AdItem adItem;
    /** 다이얼로그 라벨 */
    private DialogLabels labels;
    /** 클릭 리스너 */
    private View.OnClickListener clickListener;
    /** 컨텍스트 */
    private Context context;
    /** 전체 너비 여부 */
    private boolean isFullWidth = false;
    /** 배경 그라디언트 */
    private GradientDrawable defaultButtonBackground, selectedButtonBackground;
    /**
     * Rounded shapes for the header block, the button row, and the confirm and cancel buttons;
     * like the two above they are built in initDrawables and stay null until it runs.
     */
    private GradientDrawable listBackground, bottomBackground, positiveButtonBackground, negativeButtonBackground;
    /** 크기 조절 비율 */
    private double scaleWidth, scaleHeight;

    /**
     * 팝업 다이얼로그 생성자
     * 
     * @param _context        컨텍스트
     * @param _theme          테마
     * @param _item           광고 아이템
     * @param _dialogLabel    다이얼로그 라벨
     * @param _clickListener  클릭 리스너
     * @param _isFullWidth    전체 너비 여부
     */
    public PopupDialog(Context _context, int _theme, AdItem _item, DialogLabels _dialogLabel,
            View.OnClickListener _clickListener, boolean _isFullWidth) {
        super(_context, _theme);
        this.context = _context;
        this.adItem = _item;
        this.labels = _dialogLabel;
        this.clickListener = _clickListener;
        this.isFullWidth = _isFullWidth;
    }

    /**
     * Gives the height for a width at a 376:720 ratio, truncated; with a width ratio of 1.0 the
     * 600-unit banner width becomes 600 / 720 * 376 = 313.3, so 313.
     */
    private int scaleDimension(int _val) {
        return (int) ((double) _val / 720.0 * 376.0);
    }

    /**
     * Reads the screen ratios first because the radii below depend on them. Each gradient has the
     * same color at both ends, so it draws a flat fill; the shapes differ only in color, corner
     * radius and stroke.
     */
    private void initDrawables() {
        scaleWidth = ScreenUtils.getWidthRatio();
        scaleHeight = ScreenUtils.getHeightRatio();

        this.defaultButtonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                ThemeColors.getThemeColor(0), ThemeColors.getThemeColor(0) });
        this.defaultButtonBackground.setShape(GradientDrawable.RECTANGLE);
        this.defaultButtonBackground.setCornerRadius((int) (scaleWidth * 20));
        this.defaultButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.selectedButtonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.WHITE, Color.WHITE });
        this.selectedButtonBackground.setShape(GradientDrawable.RECTANGLE);
        this.selectedButtonBackground.setCornerRadius((int) (scaleWidth * 20));
        this.selectedButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // This background is white with a 2-pixel theme-colored border and backs the reward in
        // outline style; the default one above is a solid theme fill.
        this.selectedButtonBackground.setStroke(2, Color.parseColor(ThemeColors.getThemeColorString(0)));

        // GradientDrawable reads the eight radii as x/y pairs for top-left, top-right,
        // bottom-right and bottom-left. So the header block rounds only its top corners and the
        // button row only its bottom ones, both with r = 5 scaled units, closing the panel's
        // outline at each end.
        final int r = (int) (scaleHeight * 5);
        this.listBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFF1F3F5, 0xFFF1F3F5 });
        this.listBackground.setShape(GradientDrawable.RECTANGLE);
        this.listBackground.setCornerRadii(new float[] { r, r, r, r, 0, 0, 0, 0 });
        this.listBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.bottomBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
        this.bottomBackground.setShape(GradientDrawable.RECTANGLE);
        this.bottomBackground.setCornerRadii(new float[] { 0, 0, 0, 0, r, r, r, r });
        this.bottomBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.positiveButtonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                ThemeColors.getThemeColor(0), ThemeColors.getThemeColor(0) });
        this.positiveButtonBackground.setShape(GradientDrawable.RECTANGLE);
        // Confirm and cancel share a 29-unit radius taken from the height ratio; confirm is a
        // theme fill with a 1-pixel white edge, cancel is white with a 1-pixel theme edge.
        this.positiveButtonBackground.setCornerRadius((int) (scaleHeight * 29));
        this.positiveButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.positiveButtonBackground.setStroke(1, Color.parseColor("#ffffff"));

        this.negativeButtonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
        this.negativeButtonBackground.setShape(GradientDrawable.RECTANGLE);
        this.negativeButtonBackground.setCornerRadius((int) (scaleHeight * 29));
        this.negativeButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.negativeButtonBackground.setStroke(1, Color.parseColor(ThemeColors.getThemeColorString(0)));
    }

    /**
     * Builds the whole view tree from adItem and labels, reading the five ad fields once up front.
     * Styling of the title and reward, the play image and the icon load come after the tree is
     * assembled, through views held in locals.
     */
    private View createContentView() {
        final String iconUrl = adItem.getIconUrl();
        final String appTitle = adItem.getTitle();
        final String priceText = adItem.getRewardText();
        final String guideDesc = adItem.getDescription();
        final int cpaType = adItem.getCampaignType();

        LinearLayout rootLy = new LinearLayout(context);
        rootLy.setOrientation(LinearLayout.VERTICAL);
        rootLy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        rootLy.setGravity(Gravity.CENTER);

        LinearLayout topLy = new LinearLayout(context);

        // The header width is 974 or 600 scaled units by isFullWidth; with a width ratio of 0.5
        // that is 487 or 300. The same width is reused for the divider and the button row, and the
        // body computes the same values, so all blocks line up.
        int topRealWidth  = isFullWidth ? (int) (scaleWidth  * 974.0) : (int) (scaleWidth  * 600.0);
        int topRealHeight = (int) (scaleHeight * 180.0);

        topLy.setLayoutParams(new LinearLayout.LayoutParams(topRealWidth, topRealHeight));
        topLy.setOrientation(LinearLayout.HORIZONTAL);
        topLy.setGravity(Gravity.CENTER_VERTICAL);
        topLy.setBackgroundDrawable(listBackground);

        FrameLayout leftLy = new FrameLayout(context);
        // The 170-unit left column overlays the play image on the icon: the icon's centre is 25 +
        // 130 / 2 = 90 units from the left and the play image's is 53 + 74 / 2 = 90, so the two
        // centres meet. The column is as tall as the header.
        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams((int) (scaleWidth * 170.0),
                topRealHeight);
        leftLayoutParams.rightMargin = (int) (scaleWidth * 25);
        leftLy.setLayoutParams(leftLayoutParams);

        RoundImageView roundImg = new RoundImageView(context, (int) (scaleWidth * 20));

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams((int) (scaleWidth * 130), (int) (scaleWidth * 130));
        iconParams.leftMargin = (int) (scaleWidth * 25);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        roundImg.setLayoutParams(iconParams);
        leftLy.addView(roundImg);

        ImageView playImg = new ImageView(context);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams((int) (scaleWidth * 74), (int) (scaleWidth * 74));
        playParams.leftMargin = (int) (scaleWidth * 53);
        playParams.gravity = Gravity.CENTER_VERTICAL;
        playImg.setLayoutParams(playParams);
        leftLy.addView(playImg);
        topLy.addView(leftLy);

        LinearLayout centerLy = new LinearLayout(context);
        // Zero width with weight 1 gives the title column whatever header width the left column
        // and its 25-unit margin leave.
        centerLy.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1));
        centerLy.setOrientation(LinearLayout.VERTICAL);
        centerLy.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleTV = new TextView(context);
        titleTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleTV.setSingleLine();
        centerLy.addView(titleTV);

        TextView promoTv = new TextView(context);
        LinearLayout.LayoutParams promoParams = new LinearLayout.LayoutParams((int) (scaleWidth * 110), (int) (scaleHeight * 40));
        promoParams.topMargin = (int) (scaleHeight * 10);
        promoTv.setLayoutParams(promoParams);
        promoTv.setSingleLine();
        promoTv.setIncludeFontPadding(false);
        promoTv.setGravity(Gravity.CENTER);

        // Badge color and label both come from the campaign type through TextStyler, the label
        // text being taken from labels.
        int bgColor = TextStyler.getCampaignColor(cpaType);
        String cpaText = TextStyler.getCampaignLabel(labels, cpaType);
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { bgColor, bgColor });
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius((int) (scaleHeight * 55));
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shape.setStroke(1, 0xFFF1F3F5);
        promoTv.setBackgroundDrawable(shape);
        TextStyler.applyTextStyle(promoTv, cpaText, 23, 0, Color.parseColor("#ffffff"), null, 0, 1, TextUtils.TruncateAt.END, false, scaleHeight);

        // Labels longer than 9 characters drop to 18 scaled pixels; this runs after applyTextStyle
        // so it overrides the size set there. A 10-character label takes the smaller size, a
        // 9-character one keeps it.
        if (cpaText != null && cpaText.length() > 9) {
            promoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scaleHeight * 18));
        }
        centerLy.addView(promoTv);

        topLy.addView(centerLy);

        LinearLayout downLy = new LinearLayout(context);
        downLy.setLayoutParams(isFullWidth ? new LinearLayout.LayoutParams((int) (scaleWidth * 974.0), LinearLayout.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams((int) (scaleWidth * 600.0), LinearLayout.LayoutParams.WRAP_CONTENT));
        downLy.setOrientation(LinearLayout.VERTICAL);
        downLy.setBackgroundColor(Color.parseColor("#ffffff"));

        // The banner height is the 600-unit width passed through scaleDimension, also in
        // full-width mode, where the banner is hidden anyway.
        int bannerHeight = scaleDimension((int) (scaleWidth * 600.0));
        final ImageView bannerImg = new ImageView(context);
        bannerImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, bannerHeight));
        // The banner is hidden when isFullWidth is set, or when the image URL is null or at most 4
        // characters; only otherwise is it loaded, with no callback. A GONE banner takes no space,
        // so the description then follows the header directly.
        if (this.isFullWidth || adItem.getImageUrl() == null || adItem.getImageUrl().length() <= 4) {
            bannerImg.setVisibility(View.GONE);
        } else {
            ImageUtils.loadImage(context, adItem.getImageUrl(), bannerImg, 0, 0, null);
        }
        downLy.addView(bannerImg);

        LinearLayout contentLy = new LinearLayout(context);
        contentLy.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLy.setOrientation(LinearLayout.HORIZONTAL);
        contentLy.setVerticalScrollBarEnabled(true);

        TextView descTv = new TextView(context);
        // The description box has a fixed 173-unit height and takes the row width left by the
        // reward box; ScrollingMovementMethod lets longer text scroll inside the box rather than
        // grow the dialog.
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(0, (int) (scaleHeight * 173), 1.0f);
        descParams.gravity = Gravity.TOP;
        descParams.leftMargin = (int) (scaleWidth * 34);
        descTv.setLayoutParams(descParams);
        descTv.setMovementMethod(new ScrollingMovementMethod());
        TextStyler.applyTextStyle(descTv, guideDesc, 22, 0, Color.parseColor("#222c23"), null, 0, 0, TextUtils.TruncateAt.END, false, scaleHeight);
        descTv.setPadding(0, (int) (scaleHeight * 25), 0, (int) (scaleHeight * 25));
        contentLy.addView(descTv);

        TextView rewardTv = new TextView(context);
        // The reward box is 142 by 64 scaled units; its 25-unit top margin matches the
        // description's 25-unit top padding, and its 34-unit right margin matches the
        // description's left margin.
        LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams((int) (scaleWidth * 142), (int) (scaleHeight * 64));
        rewardParams.topMargin = (int) (scaleHeight * 25);
        rewardParams.leftMargin = (int) (scaleWidth * 50);
        rewardParams.rightMargin = (int) (scaleWidth * 34);
        rewardParams.gravity = Gravity.TOP;
        rewardTv.setLayoutParams(rewardParams);
        rewardTv.setGravity(Gravity.CENTER);
        contentLy.addView(rewardTv);
        downLy.addView(contentLy);

        ImageView lineImg = new ImageView(context);
        // A 1-pixel divider between body and buttons, as wide as the header.
        lineImg.setLayoutParams(new LinearLayout.LayoutParams(topRealWidth, 1));
        lineImg.setBackgroundColor(Color.parseColor("#ced4da"));
        downLy.addView(lineImg);

        LinearLayout buttonLy = new LinearLayout(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(topRealWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLy.setGravity(Gravity.CENTER);
        buttonLy.setLayoutParams(buttonParams);
        buttonLy.setOrientation(LinearLayout.HORIZONTAL);
        buttonLy.setBackgroundDrawable(bottomBackground);

        TextView cpTv = new TextView(context);
        LinearLayout.LayoutParams cpParams = new LinearLayout.LayoutParams((int) (scaleWidth * 252), (int) (scaleHeight * 58));
        cpParams.gravity = Gravity.CENTER;
        cpParams.topMargin = (int) (scaleHeight * 21);
        cpParams.bottomMargin = (int) (scaleHeight * 21);
        cpParams.rightMargin = (int) (scaleWidth * 28);
        cpTv.setLayoutParams(cpParams);
        cpTv.setGravity(Gravity.CENTER);
        TextStyler.applyTextStyle(cpTv, labels.confirmButtonText, 23, 0, Color.parseColor("#ffffff"), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);
        cpTv.setBackgroundDrawable(positiveButtonBackground);
        // Confirm forwards to the caller's clickListener and does not dismiss here; cancel below
        // only dismisses.
        cpTv.setOnClickListener(this.clickListener);
        buttonLy.addView(cpTv);

        TextView cancelTv = new TextView(context);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams((int) (scaleWidth * 252), (int) (scaleHeight * 58));
        cancelParams.gravity = Gravity.CENTER;
        cancelParams.topMargin = (int) (scaleHeight * 21);
        cancelParams.bottomMargin = (int) (scaleHeight * 21);
        cancelTv.setLayoutParams(cancelParams);
        cancelTv.setGravity(Gravity.CENTER);
        TextStyler.applyTextStyle(cancelTv, labels.cancelButtonText, 23, 0, Color.parseColor(ThemeColors.getThemeColorString(0)), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);
        cancelTv.setBackgroundDrawable(negativeButtonBackground);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupDialog.this.dismiss();
            }
        });
        buttonLy.addView(cancelTv);

        // The order of these calls fixes the top-to-bottom order of header, body and buttons, and
        // the root's centre gravity keeps the group centred in the window.
        rootLy.addView(topLy);
        rootLy.addView(downLy);
        rootLy.addView(buttonLy);

        // Only campaign types 16, 26 and 27 show the play image, loaded from an asset; for any
        // other type it is GONE, leaving the icon alone in the left column.
        if (cpaType == 16 || cpaType == 26 || cpaType == 27) {
            playImg.setVisibility(View.VISIBLE);
            AssetImageLoader.loadAssetImage(context, "com/igaworks/adpopcorn/res/ic_play.png", playImg, false);
        } else {
            playImg.setVisibility(View.GONE);
        }

        TextStyler.applyTextStyle(titleTV, appTitle, 30, 0, Color.parseColor("#495057"), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);

        // Reward text size shrinks with length: 9 or more characters give 20, 7 or 8 give 24,
        // shorter or null text keeps 28. For example a 7-character reward gets 24.
        int textSize = 28;
        if (priceText != null && priceText.length() >= 9) {
            textSize = 20;
        } else if (priceText != null && priceText.length() >= 7) {
            textSize = 24;
        }

        // A null or empty reward hides its box, but the styling below still runs on the hidden
        // view.
        if (priceText == null || priceText.length() < 1) {
            rewardTv.setVisibility(View.GONE);
        }

        // Outline style puts theme-colored text on the white bordered background; otherwise white
        // text sits on the solid theme fill.
        if (ThemeColors.isOutlineStyle()) {
            TextStyler.applyTextStyle(rewardTv, priceText, textSize, 0, Color.parseColor(ThemeColors.getThemeColorString(0)), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);
            rewardTv.setBackgroundDrawable(selectedButtonBackground);
        } else {
            TextStyler.applyTextStyle(rewardTv, priceText, textSize, 0, Color.parseColor("#ffffff"), null, 0, 1, TextUtils.TruncateAt.END, true, scaleHeight);
            rewardTv.setBackgroundDrawable(defaultButtonBackground);
        }

        // ImageUtils.initialize is called before the icon load, which asks for 128 by 128 units
        // scaled by the width ratio, with no callback.
        ImageUtils.initialize(context);
        ImageUtils.loadImage(context, iconUrl, roundImg, (int) (128 * scaleWidth), (int) (128 * scaleWidth), null);
        return rootLy;
    }

    @Override
    public void onAttachedToWindow() {
        // The flag is read from shared preferences each time the window attaches, defaulting to
        // false, so FLAG_SHOW_WHEN_LOCKED is added only for a stored true value.
        boolean showWhenLocked = SharedPreferenceHelper.getInstance().getBoolean(this.context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
        if (showWhenLocked)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND makes dimAmount take effect; 0.85 darkens
        // most of what lies behind. These are fresh params, so they replace the window's previous
        // attributes.
        wlmp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlmp.dimAmount = 0.85f;
        getWindow().setAttributes(wlmp);
        // initDrawables must precede createContentView: it sets the ratios and backgrounds the
        // layout reads, which are 0.0 and null before it runs.
        initDrawables();
        setContentView(createContentView());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the Dialog's own stop handling, the whole decor view tree is passed to
        // RecycleUtils.recursiveRecycle.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }

}
