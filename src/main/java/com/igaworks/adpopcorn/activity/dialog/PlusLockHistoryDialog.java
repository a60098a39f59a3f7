/*
 * Shows a dialog listing the user's completed campaigns in a three-column table of date, title and
 * reward, with a gauge panel below it when the plus-lock flag is set. onCreate builds the whole
 * view tree in code and then starts a chain of network calls. In gauge mode it first asks for the
 * gauge (request code 21) and, whatever that returns, then asks for the history (request code 9);
 * otherwise it asks for the history directly. Both answers come back through
 * onNetResponseListener, which routes them by code. The history handler fills the item list that
 * the inner adapter reads, then shows or hides the gauge panel from the stored gauge state, and on
 * any failure offers a retry dialog.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.AssetImageLoader;
import com.igaworks.adpopcorn.cores.SharedPreferenceHelper;
import com.igaworks.adpopcorn.cores.UserInfo;
import com.igaworks.adpopcorn.cores.SdkSettings;
import com.igaworks.adpopcorn.cores.network.NetworkRequester;
import com.igaworks.adpopcorn.cores.common.DialogLabels;
import com.igaworks.adpopcorn.cores.common.ScreenUtils;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.model.HistoryItem;
import com.igaworks.adpopcorn.cores.model.NetResponse;
import com.igaworks.adpopcorn.style.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own network listener, so each request sent from here reports back to
 * onNetResponseListener on this same instance, where the request code decides which handler runs.
 */
public class PlusLockHistoryDialog extends Dialog implements NetworkRequester.NetResponseListener {
    private Context context;
    private int themeResId;
    private DialogLabels strings;
    /**
     * Screen scale factors read once at construction. Every pixel size below is a base number
     * times one of these; for example, the 96 base header height at a factor of 1.5 becomes (int)
     * 144.0, or 144 px.
     */
    private double widthScale;
    private double heightScale;
    private boolean fullScreen;
    private boolean isTablet;
    private boolean plusLockEnabled;
    /**
     * Read only when hasCustomUsn is true. A null or empty value then falls back to the
     * advertising id in both requests.
     */
    private String customUsn = "";
    private boolean hasCustomUsn;
    private LinearLayout rootLayout, gaugeContainer, gaugeRow, gaugeTrack, gaugeFill;
    private ListView historyList;
    /**
     * Raw list shared by reference with the adapter, so clearing and refilling it and then calling
     * notifyDataSetChanged redraws the table. It holds HistoryItem objects.
     */
    private ArrayList historyItems;
    private HistoryAdapter historyAdapter;
    private TextView emptyView, gaugePercentText, gaugeRewardText;
    private ImageView plusLockIcon;
    private NetworkRequester networkRequester;
    private UserInfo userInfo;
    private DialogHelper.LoadingDialog progressDialog;
    private DialogHelper.ConfirmDialog alertDialog;
    private GradientDrawable borderDrawable, inputBorderDrawable, gaugeBackground;
    /**
     * Gauge state from the last successful gauge response. Each field keeps its previous value (0
     * and empty at first) when the response omits it or sends null.
     */
    private int gaugePercent = 0;
    private String maxGaugeReward = "";
    /**
     * True only after a gauge response whose Result is true. updateGaugeView shows the panel only
     * while this flag and plusLockEnabled both hold.
     */
    private boolean gaugeLoaded;

    /**
     * Requests made through this constructor send the stored user number. The labels passed in are
     * replaced later in init.
     */
    public PlusLockHistoryDialog(Context context, int themeResId, boolean plusLockEnabled, boolean isTablet, DialogLabels strings, double width, double height, boolean fullScreen) {
        super(context, themeResId);
        this.context = context;
        this.themeResId = themeResId;
        this.plusLockEnabled = plusLockEnabled;
        this.isTablet = isTablet;
        this.strings = strings;
        widthScale = ScreenUtils.getWidthScale();
        heightScale = ScreenUtils.getHeightScale();
        this.fullScreen = fullScreen;
        hasCustomUsn = false;
    }

    /**
     * Same as the other constructor, but the given user number is sent in place of the stored one,
     * falling back to the advertising id when it is null or empty.
     */
    public PlusLockHistoryDialog(Context context, int themeResId, boolean plusLockEnabled, boolean isTablet, DialogLabels strings, double width, double height, boolean fullScreen, String usn) {
        super(context, themeResId);
        this.context = context;
        this.themeResId = themeResId;
        this.plusLockEnabled = plusLockEnabled;
        this.isTablet = isTablet;
        this.strings = strings;
        widthScale = ScreenUtils.getWidthScale();
        heightScale = ScreenUtils.getHeightScale();
        this.fullScreen = fullScreen;
        customUsn = usn;
        hasCustomUsn = true;
    }

    /**
     * Runs from onCreate before the layout is built. buildLayout reads the labels and drawables
     * prepared here, and both request methods need userInfo and networkRequester to be set.
     */
    private void init() {
        // Replaces the labels given to the constructor with the shared instance for this context,
        // so all later text comes from that instance.
        strings = DialogLabels.getInstance(context);
        // Fullscreen is a window flag, so it is set on this dialog's own window rather than on any
        // view.
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Opaque white in both gradient stops, so this is a white box with a thin
        // translucent-black 2 px outline.
        borderDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        borderDrawable.setStroke(2, Color.parseColor("#33000000"));

        // Outline for the gauge track: a white fill with a 1 px grey stroke, drawn behind the fill
        // strip.
        inputBorderDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
        inputBorderDrawable.setShape(GradientDrawable.RECTANGLE);
        inputBorderDrawable.setCornerRadius(1);
        inputBorderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        inputBorderDrawable.setStroke(1, Color.parseColor("#ced4da"));

        // Flat fill for the gauge's progress strip; both stops use the same color, so the gradient
        // draws as one solid color.
        gaugeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{-14829569, -14829569});
        gaugeBackground.setShape(GradientDrawable.RECTANGLE);
        gaugeBackground.setCornerRadius(1);
        gaugeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        userInfo = SdkSettings.getInstance(context).getUserInfo();
        networkRequester = new NetworkRequester(context);
        // Cleared so the gauge panel stays hidden until a gauge response succeeds.
        gaugeLoaded = false;
    }

    /**
     * Order matters here. Window attributes come first, then init and the layout, and only then
     * the first request, because the response handlers write into views that buildLayout creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes as a whole, keeping only the
        // dim-behind flag with a 0.9 dim amount.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        getWindow().setAttributes(lp);

        init();
        buildLayout();

        // In gauge mode the history request is not sent here; handleGaugeResponse sends it once
        // the gauge answer arrives.
        if (plusLockEnabled) {
            requestPlusLockGauge();
        } else {
            requestHistory();
        }
    }

    /**
     * Stacks the colored title bar above the body and installs the result as the dialog's content
     * view.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(buildHeader());
        rootLayout.addView(buildBody());
        setContentView(rootLayout);
    }

    /**
     * Builds a title bar 96 base units tall with the title centered and a close icon at the right
     * edge; both the icon and a wider touch area dismiss the dialog.
     */
    private RelativeLayout buildHeader() {
        RelativeLayout header = new RelativeLayout(context);
        header.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (96.0D * heightScale)));
        header.setBackgroundColor(ThemeColors.getMainColor());

        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (38.0D * heightScale));
        title.setText(strings.historyTitle);
        title.setTypeface(Typeface.DEFAULT);
        title.setTextColor(Color.WHITE);
        header.addView(title);

        ImageView closeButton = new ImageView(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) (28.0D * widthScale), (int) (28.0D * widthScale));
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.rightMargin = (int) (25.0D * widthScale);
        closeButton.setLayoutParams(closeParams);
        closeButton.setScaleType(ScaleType.FIT_XY);
        AssetImageLoader.loadImage(context, "com/igaworks/adpopcorn/res/ic_close.png", closeButton, false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header.addView(closeButton);

        // Larger invisible touch area around the close icon
        LinearLayout closeArea = new LinearLayout(context);
        // The touch area is added after the icon, so it lies on top of it in the RelativeLayout.
        // It spans the full bar height and 60 base units of width, so taps near the small 28-unit
        // icon still close the dialog.
        RelativeLayout.LayoutParams closeAreaParams = new RelativeLayout.LayoutParams((int) (60.0D * widthScale), (int) (96.0D * heightScale));
        closeAreaParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeArea.setLayoutParams(closeAreaParams);
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header.addView(closeArea);

        return header;
    }

    /**
     * Builds the table header row, the scrolling list with its footer text and, only in gauge
     * mode, the gauge panel. The column widths here must match those in HistoryAdapter.getView so
     * the header lines up with the rows: 216, 298 and 166 base units on phones, and 315, 556 and
     * 315 on tablets.
     */
    private LinearLayout buildBody() {
        LinearLayout body = new LinearLayout(context);
        body.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setFocusable(true);
        body.setFocusableInTouchMode(true);
        body.setPadding((int) (17.0D * widthScale), 0, (int) (17.0D * widthScale), 0);

        LinearLayout headerRow = new LinearLayout(context);
        LinearLayout.LayoutParams headerRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60.0D * heightScale));
        // Tablets get a slightly larger gap above the header row, 17 base units against 15.
        headerRowParams.topMargin = isTablet ? (int) (17.0D * heightScale) : (int) (15.0D * heightScale);
        headerRow.setLayoutParams(headerRowParams);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tableHeader1 = new TextView(context);
        LinearLayout.LayoutParams tableHeaderParams1;
        if (isTablet) {
            tableHeaderParams1 = new LinearLayout.LayoutParams((int) (315.0D * widthScale), LayoutParams.MATCH_PARENT);
        } else {
            tableHeaderParams1 = new LinearLayout.LayoutParams((int) (216.0D * widthScale), LayoutParams.MATCH_PARENT);
        }
        tableHeaderParams1.rightMargin = (int) (5.0D * widthScale);
        tableHeader1.setLayoutParams(tableHeaderParams1);
        tableHeader1.setGravity(Gravity.CENTER);
        TextStyler.applyTextStyle(tableHeader1, strings.dateHeader, 24, 0, Color.parseColor("#212529"), null, 0, 0, TruncateAt.END, false, heightScale);
        tableHeader1.setBackgroundColor(Color.parseColor("#f1f3f5"));
        headerRow.addView(tableHeader1);

        TextView tableHeader2 = new TextView(context);
        LinearLayout.LayoutParams tableHeaderParams2;
        if (isTablet) {
            tableHeaderParams2 = new LinearLayout.LayoutParams((int) (556.0D * widthScale), LayoutParams.MATCH_PARENT);
        } else {
            tableHeaderParams2 = new LinearLayout.LayoutParams((int) (298.0D * widthScale), LayoutParams.MATCH_PARENT);
        }
        tableHeaderParams2.rightMargin = (int) (5.0D * widthScale);
        tableHeader2.setLayoutParams(tableHeaderParams2);
        tableHeader2.setGravity(Gravity.CENTER);
        TextStyler.applyTextStyle(tableHeader2, strings.campaignHeader, 24, 0, Color.parseColor("#212529"), null, 0, 0, TruncateAt.END, false, heightScale);
        tableHeader2.setBackgroundColor(Color.parseColor("#f1f3f5"));
        headerRow.addView(tableHeader2);

        TextView tableHeader3 = new TextView(context);
        LinearLayout.LayoutParams tableHeaderParams3;
        if (isTablet) {
            tableHeaderParams3 = new LinearLayout.LayoutParams((int) (315.0D * widthScale), LayoutParams.MATCH_PARENT);
        } else {
            tableHeaderParams3 = new LinearLayout.LayoutParams((int) (166.0D * widthScale), LayoutParams.MATCH_PARENT);
        }
        tableHeader3.setLayoutParams(tableHeaderParams3);
        tableHeader3.setGravity(Gravity.CENTER);
        TextStyler.applyTextStyle(tableHeader3, strings.rewardHeader, 24, 0, Color.parseColor("#212529"), null, 0, 0, TruncateAt.END, false, heightScale);
        tableHeader3.setBackgroundColor(Color.parseColor("#f1f3f5"));
        headerRow.addView(tableHeader3);
        body.addView(headerRow);

        // The list starts empty and is filled only by handleHistoryResponse.
        historyItems = new ArrayList();
        historyList = new ListView(context);
        // A height of 0 with weight 1 gives the list whatever height is left after the header row
        // and the gauge panel, so long histories scroll inside that space.
        historyList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
        historyAdapter = new HistoryAdapter(context, historyItems);
        historyList.setAdapter(historyAdapter);
        historyList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The divider is transparent but 1 px tall, leaving a one-pixel gap between rows. The
        // transparent selector removes the pressed highlight on rows.
        historyList.setDividerHeight(1);
        historyList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Footer under the last row. Its text is chosen after loading: a notice when there are
        // rows and an empty-list message when there are none. As a footer, it still shows while
        // the list has no rows.
        emptyView = new TextView(context);
        AbsListView.LayoutParams emptyParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        emptyView.setPadding(0, (int) (32.0D * heightScale), 0, (int) (25.0D * heightScale));
        emptyView.setLayoutParams(emptyParams);
        emptyView.setGravity(Gravity.CENTER);
        historyList.addFooterView(emptyView);
        body.addView(historyList);

        // The gauge panel is a titled row holding the icon, a bar with a percentage label and a
        // hint under it, and the maximum reward text at the right.
        if (plusLockEnabled) {
            gaugeContainer = new LinearLayout(context);
            LinearLayout.LayoutParams gaugeContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            gaugeContainerParams.bottomMargin = (int) (17.0D * heightScale);
            gaugeContainer.setLayoutParams(gaugeContainerParams);
            gaugeContainer.setOrientation(LinearLayout.VERTICAL);
            gaugeContainer.setGravity(Gravity.CENTER | Gravity.BOTTOM);

            LinearLayout gaugeTitle = new LinearLayout(context);
            LinearLayout.LayoutParams gaugeTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40.0D * heightScale));
            gaugeTitleParams.bottomMargin = (int) (23.0D * heightScale);
            gaugeTitle.setLayoutParams(gaugeTitleParams);
            gaugeTitle.setOrientation(LinearLayout.HORIZONTAL);

            // A 3 px wide accent-colored marker drawn just before the gauge title text.
            ImageView titleLine = new ImageView(context);
            LinearLayout.LayoutParams titleLineParams = new LinearLayout.LayoutParams(3, (int) (30.0D * heightScale));
            titleLineParams.rightMargin = (int) (8.0D * widthScale);
            titleLineParams.leftMargin = (int) (9.0D * widthScale);
            titleLineParams.gravity = Gravity.CENTER;
            titleLine.setLayoutParams(titleLineParams);
            titleLine.setBackgroundColor(Color.parseColor(ThemeColors.getAccentColorHex(-14829826)));
            gaugeTitle.addView(titleLine);

            TextView gaugeTitleText = new TextView(context);
            LinearLayout.LayoutParams gaugeTitleTextParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
            gaugeTitleTextParams.gravity = Gravity.CENTER;
            gaugeTitleTextParams.rightMargin = (int) (10.0D * widthScale);
            gaugeTitleText.setLayoutParams(gaugeTitleTextParams);
            gaugeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0D * heightScale));
            gaugeTitleText.setTypeface(Typeface.DEFAULT);
            gaugeTitleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            gaugeTitleText.setTextColor(Color.parseColor("#212529"));
            gaugeTitleText.setIncludeFontPadding(false);
            gaugeTitleText.setText(strings.plusLockGaugeTitle);
            gaugeTitle.addView(gaugeTitleText);
            gaugeContainer.addView(gaugeTitle);

            gaugeRow = new LinearLayout(context);
            LinearLayout.LayoutParams gaugeRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (122.0D * heightScale));
            gaugeRow.setLayoutParams(gaugeRowParams);
            gaugeRow.setPadding((int) (25.0D * widthScale), 0, (int) (25.0D * widthScale), 0);
            gaugeRow.setOrientation(LinearLayout.HORIZONTAL);
            gaugeRow.setGravity(Gravity.CENTER);
            gaugeRow.setBackgroundDrawable(borderDrawable);

            plusLockIcon = new ImageView(context);
            // The icon's image is loaded only in updateGaugeView, so it stays blank until the
            // gauge has loaded.
            plusLockIcon.setLayoutParams(new LinearLayout.LayoutParams((int) (92.0D * heightScale), (int) (85.0D * heightScale)));
            gaugeRow.addView(plusLockIcon);

            LinearLayout gaugeLayout = new LinearLayout(context);
            LinearLayout.LayoutParams gaugeLayoutParams;
            if (isTablet) {
                gaugeLayoutParams = new LinearLayout.LayoutParams((int) (930.0D * widthScale), LayoutParams.MATCH_PARENT);
                gaugeLayoutParams.setMargins((int) (23.0D * widthScale), 0, (int) (13.0D * widthScale), 0);
            } else {
                gaugeLayoutParams = new LinearLayout.LayoutParams((int) (432.0D * widthScale), LayoutParams.MATCH_PARENT);
                gaugeLayoutParams.setMargins((int) (14.0D * widthScale), 0, (int) (8.0D * widthScale), 0);
            }
            gaugeLayout.setLayoutParams(gaugeLayoutParams);
            gaugeLayout.setOrientation(LinearLayout.VERTICAL);
            gaugeRow.addView(gaugeLayout);

            // The bar is a FrameLayout, so the track, the fill strip and the percentage label sit
            // in the same spot, with later children drawn over earlier ones.
            FrameLayout gaugeBar = new FrameLayout(context);
            LinearLayout.LayoutParams gaugeBarParams;
            if (isTablet) {
                gaugeBarParams = new LinearLayout.LayoutParams((int) (930.0D * widthScale), (int) (35.0D * heightScale));
            } else {
                gaugeBarParams = new LinearLayout.LayoutParams((int) (432.0D * widthScale), (int) (35.0D * heightScale));
            }
            gaugeBarParams.topMargin = (int) (27.0D * heightScale);
            gaugeBarParams.bottomMargin = (int) (12.0D * heightScale);
            gaugeBar.setLayoutParams(gaugeBarParams);

            gaugeTrack = new LinearLayout(context);
            FrameLayout.LayoutParams trackParams;
            if (isTablet) {
                trackParams = new FrameLayout.LayoutParams((int) (930.0D * widthScale), (int) (35.0D * heightScale));
            } else {
                trackParams = new FrameLayout.LayoutParams((int) (432.0D * widthScale), (int) (35.0D * heightScale));
            }
            gaugeTrack.setLayoutParams(trackParams);
            gaugeTrack.setBackgroundDrawable(inputBorderDrawable);
            gaugeBar.addView(gaugeTrack);

            // The fill starts 6 base units narrower and 8 shorter than the track, inset 3 from the
            // left and centered vertically, so the track's outline shows around it. It has no
            // background until updateGaugeView sizes and colors it, so it draws nothing before
            // then.
            gaugeFill = new LinearLayout(context);
            FrameLayout.LayoutParams fillParams;
            if (isTablet) {
                fillParams = new FrameLayout.LayoutParams((int) (924.0D * widthScale), (int) (27.0D * heightScale));
            } else {
                fillParams = new FrameLayout.LayoutParams((int) (426.0D * widthScale), (int) (27.0D * heightScale));
            }
            fillParams.gravity = Gravity.CENTER_VERTICAL;
            fillParams.leftMargin = (int) (3.0D * widthScale);
            gaugeFill.setLayoutParams(fillParams);
            gaugeBar.addView(gaugeFill);

            // Same size as the track and centered, so the percentage text sits in the middle of
            // the bar on top of the fill.
            gaugePercentText = new TextView(context);
            if (isTablet) {
                gaugePercentText.setLayoutParams(new FrameLayout.LayoutParams((int) (930.0D * widthScale), (int) (35.0D * heightScale)));
            } else {
                gaugePercentText.setLayoutParams(new FrameLayout.LayoutParams((int) (432.0D * widthScale), (int) (35.0D * heightScale)));
            }
            gaugePercentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0D * heightScale));
            gaugePercentText.setTypeface(Typeface.DEFAULT);
            gaugePercentText.setGravity(Gravity.CENTER);
            gaugePercentText.setTextColor(Color.parseColor("#212529"));
            gaugeBar.addView(gaugePercentText);
            gaugeLayout.addView(gaugeBar);

            TextView gaugeHint = new TextView(context);
            LinearLayout.LayoutParams hintParams;
            if (isTablet) {
                hintParams = new LinearLayout.LayoutParams((int) (930.0D * widthScale), LayoutParams.WRAP_CONTENT);
            } else {
                hintParams = new LinearLayout.LayoutParams((int) (432.0D * widthScale), LayoutParams.WRAP_CONTENT);
            }
            gaugeHint.setLayoutParams(hintParams);
            gaugeHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (16.0D * heightScale));
            gaugeHint.setTypeface(Typeface.DEFAULT);
            gaugeHint.setGravity(Gravity.CENTER);
            gaugeHint.setTextColor(Color.parseColor("#495057"));
            gaugeHint.setIncludeFontPadding(false);
            gaugeHint.setText(strings.plusLockGaugeDescription);
            gaugeLayout.addView(gaugeHint);

            gaugeRewardText = new TextView(context);
            // A width of 0 with weight 1 gives the reward text whatever row width is left after
            // the icon and the fixed-width gauge column. Its 27 top margin matches the bar's, so
            // the text lines up with the bar.
            LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(0, (int) (35.0D * heightScale), 1.0F);
            rewardParams.topMargin = (int) (27.0D * heightScale);
            rewardParams.gravity = Gravity.TOP;
            gaugeRewardText.setLayoutParams(rewardParams);
            gaugeRewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0D * heightScale));
            gaugeRewardText.setTypeface(Typeface.DEFAULT);
            gaugeRewardText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            gaugeRewardText.setIncludeFontPadding(false);
            gaugeRewardText.setTextColor(Color.parseColor("#212529"));
            gaugeRow.addView(gaugeRewardText);
            gaugeContainer.addView(gaugeRow);
            body.addView(gaugeContainer);
            // INVISIBLE rather than GONE, so the panel keeps its space while loading;
            // updateGaugeView later switches it to VISIBLE or GONE.
            gaugeContainer.setVisibility(View.INVISIBLE);
        }
        return body;
    }

    /**
     * Sends the gauge request under code 21 with a loading dialog showing; the answer arrives in
     * onNetResponseListener. If building the request throws, the loading dialog is removed and
     * nothing is sent, so the history request that normally follows is not made either.
     */
    private void requestPlusLockGauge() {
        try {
            showProgress(false);
            Locale locale = Locale.getDefault();
            JSONObject requestData = new JSONObject();
            requestData.put("app_key", userInfo.getAppKey());
            requestData.put("adid", userInfo.getAdid());
            requestData.put("language", locale.getLanguage());

            String usnValue;
            if (hasCustomUsn) {
                // With the second constructor, a non-empty custom value is sent and anything else
                // sends getAdid(); for example, a custom value of null sends the advertising id.
                // The first constructor always sends getUsn().
                usnValue = (customUsn != null && customUsn.length() > 0) ? customUsn : userInfo.getAdid();
            } else {
                usnValue = userInfo.getUsn();
            }
            requestData.put("usn", usnValue);

            // A static staging switch picks the staging or the live host; the path and the request
            // code are the same in both cases.
            if (SdkSettings.staging) {
                networkRequester.request(21, "https://api-staging.example/ap/v3/sdk/pluslock/pluslockservice.svc/pluslockgauge", requestData, this);
            } else {
                networkRequester.request(21, "https://api.example/ap/v3/sdk/pluslock/pluslockservice.svc/pluslockgauge", requestData, this);
            }
        } catch (Exception ex) {
            dismissProgress();
        }
    }

    /**
     * Records gauge state from the response and then always sends the history request, whether the
     * gauge call succeeded, failed or returned nothing, so the table loads either way. A null or
     * empty body leaves gaugeLoaded as it was.
     */
    private void handleGaugeResponse(NetResponse response) {
        try {
            if (response != null && response.getBody() != null && response.getBody().length() > 0) {
                JSONObject json = new JSONObject(response.getBody());
                // getBoolean throws when Result is missing or not a boolean. That lands in the
                // catch block, which clears gaugeLoaded.
                if (json.getBoolean("Result")) {
                    gaugeLoaded = true;
                    if (json.has("Gauge") && !json.isNull("Gauge")) {
                        // Read as a whole percentage; for example, 40 later shows as "40%" and
                        // draws the strip at 40 per cent of its full width.
                        gaugePercent = json.getInt("Gauge");
                    }
                    if (json.has("MaxGaugeReward") && !json.isNull("MaxGaugeReward")) {
                        maxGaugeReward = json.getString("MaxGaugeReward");
                    }
                } else {
                    gaugeLoaded = false;
                }
            }
        } catch (Exception ex) {
            // Any parse error hides the panel by clearing gaugeLoaded; the history request below
            // is still sent.
            dismissProgress();
            gaugeLoaded = false;
        }
        requestHistory();
    }

    /**
     * Uses the same request body and user-number rule as the gauge request, sent under code 9. It
     * is called directly in plain mode, after the gauge answer in gauge mode, and from the retry
     * button.
     */
    private void requestHistory() {
        try {
            showProgress(false);
            Locale locale = Locale.getDefault();
            JSONObject requestData = new JSONObject();
            requestData.put("app_key", userInfo.getAppKey());
            requestData.put("adid", userInfo.getAdid());
            requestData.put("language", locale.getLanguage());

            String usnValue;
            if (hasCustomUsn) {
                usnValue = (customUsn != null && customUsn.length() > 0) ? customUsn : userInfo.getAdid();
            } else {
                usnValue = userInfo.getUsn();
            }
            requestData.put("usn", usnValue);

            if (SdkSettings.staging) {
                networkRequester.request(9, "https://api-staging.example/ap/v3/sdk/media/MediaService.svc/campaignhistory", requestData, this);
            } else {
                networkRequester.request(9, "https://api.example/ap/v3/sdk/media/MediaService.svc/campaignhistory", requestData, this);
            }
        } catch (Exception ex) {
            dismissProgress();
        }
    }

    /**
     * Success needs a non-empty body, a true Result and a non-null CompletedCampaigns array; only
     * that path returns early. Every other case, including a parse error, falls through to the
     * retry dialog.
     */
    private void handleHistoryResponse(NetResponse response) {
        dismissProgress();
        try {
            if (response != null && response.getBody() != null && response.getBody().length() > 0) {
                JSONObject json = new JSONObject(response.getBody());
                if (json.getBoolean("Result") && json.has("CompletedCampaigns") && !json.isNull("CompletedCampaigns")) {
                    JSONArray campaigns = json.getJSONArray("CompletedCampaigns");
                    // Cleared before refilling, so a retry does not append the same campaigns a
                    // second time.
                    if (historyItems != null) {
                        historyItems.clear();
                    }
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject item = campaigns.getJSONObject(i);
                        // A missing or null Title, Date or Reward becomes an empty string, so each
                        // row always has three strings to show.
                        String title = "";
                        if (item.has("Title") && !item.isNull("Title")) {
                            title = item.getString("Title");
                        }
                        String date = "";
                        if (item.has("Date") && !item.isNull("Date")) {
                            date = item.getString("Date");
                        }
                        String reward = "";
                        if (item.has("Reward") && !item.isNull("Reward")) {
                            reward = item.getString("Reward");
                        }
                        HistoryItem historyItem = new HistoryItem();
                        historyItem.setTitle(title);
                        historyItem.setDate(date);
                        historyItem.setReward(reward);
                        historyItems.add(historyItem);
                    }

                    // The gauge panel is settled only here, after the history arrives. In gauge
                    // mode it therefore stays invisible until both calls have returned, and stays
                    // invisible if the history call fails.
                    updateGaugeView();

                    if (isTablet && historyItems != null) {
                        historyItems.size();
                    }

                    // Tells the list that its backing list changed; without this call, the new
                    // rows would not be drawn.
                    historyAdapter.notifyDataSetChanged();

                    // Chooses the footer text: a list with at least one row gets the history
                    // notice, and an empty list gets the empty message. For example, a
                    // CompletedCampaigns of [] leaves size 0 and shows the empty message.
                    if (historyItems == null || historyItems.size() != 0) {
                        TextStyler.applyTextStyle(emptyView, strings.historyNotice, 23, 0, Color.parseColor("#adb5bd"), null, 0, 0, TruncateAt.END, false, heightScale);
                    } else {
                        TextStyler.applyTextStyle(emptyView, strings.emptyHistoryMessage, 23, 0, Color.parseColor("#adb5bd"), null, 0, 0, TruncateAt.END, false, heightScale);
                    }
                    return;
                }
            }
        } catch (Exception ex) {
            dismissProgress();
        }
        showErrorDialog();
    }

    /**
     * Hides the panel completely (GONE) in plain mode or when the gauge did not load. Otherwise it
     * fills in the reward, the percentage, the strip width and the icon. Any exception is
     * swallowed, leaving the panel as far as it got.
     */
    private void updateGaugeView() {
        try {
            if (!plusLockEnabled || !gaugeLoaded) {
                if (gaugeContainer != null) {
                    gaugeContainer.setVisibility(View.GONE);
                }
                return;
            }
            gaugeContainer.setVisibility(View.VISIBLE);
            if (gaugeRewardText != null) {
                // Long reward strings get a smaller font: 7 or more characters drop to 15 base
                // units, 5 or 6 drop to 20, and shorter ones keep the 24 set in buildBody. An
                // empty value shows no text.
                if (maxGaugeReward == null || maxGaugeReward.length() == 0) {
                    gaugeRewardText.setText("");
                } else if (maxGaugeReward.length() >= 7) {
                    gaugeRewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (15.0D * heightScale));
                } else if (maxGaugeReward.length() >= 5) {
                    gaugeRewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0D * heightScale));
                }
                gaugeRewardText.setText(maxGaugeReward);
            }
            if (gaugePercentText != null) {
                gaugePercentText.setText(String.valueOf(gaugePercent) + "%");
            }
            if (gaugeFill != null) {
                // Fill width grows with the gauge percentage
                FrameLayout.LayoutParams params;
                // The per-percent widths are the full strip widths divided by 100: 9.24 × 100
                // gives 924 on tablets and 4.26 × 100 gives 426 on phones, the sizes set in
                // buildBody. For example, 50 per cent on a phone at scale 1.0 gives (int) 213.0,
                // or 213 px.
                if (isTablet) {
                    params = new FrameLayout.LayoutParams((int) (9.24D * gaugePercent * widthScale), (int) (27.0D * heightScale));
                } else {
                    params = new FrameLayout.LayoutParams((int) (4.26D * gaugePercent * widthScale), (int) (27.0D * heightScale));
                }
                params.gravity = Gravity.CENTER_VERTICAL;
                params.leftMargin = (int) (3.0D * widthScale);
                gaugeFill.setLayoutParams(params);
                // The fill gets its color only here, so before the first successful update it
                // stays transparent.
                gaugeFill.setBackgroundDrawable(gaugeBackground);
            }
            // The icon image is loaded only once the panel is actually shown.
            AssetImageLoader.loadImage(context, "com/igaworks/adpopcorn/res/ic_pluslock.png", plusLockIcon, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, with cancel and retry buttons. Retry restarts the
     * same chain as onCreate, beginning with the gauge request in gauge mode, and then closes this
     * dialog.
     */
    private void showErrorDialog() {
        try {
            // Removes any error dialog still showing, so a second failure replaces it instead of
            // stacking a new one on top.
            dismissErrorDialog();
            String title = strings.errorTitle;
            String message = strings.networkErrorMessage;
            String cancelText = strings.cancelText;
            String confirmText = strings.retryText;
            alertDialog = new DialogHelper.ConfirmDialog(
                    context, themeResId, title, message, 0.4F, cancelText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissErrorDialog();
                        }
                    },
                    confirmText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (plusLockEnabled) {
                                requestPlusLockGauge();
                            } else {
                                requestHistory();
                            }
                            dismissErrorDialog();
                        }
                    },
                    isTablet, null);
            // Back cannot close it, so the user must pick one of the two buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the reference only when the dialog is showing; a dialog that is held but not showing
     * stays referenced until it is replaced.
     */
    private void dismissErrorDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Replaces any current loading dialog with a new one. The context must be an Activity that is
     * not finishing; otherwise the cast throws or the check fails, and no loading dialog appears.
     * The argument sets whether back can cancel it, and both callers here pass false.
     */
    public void showProgress(boolean singleBack) {
        try {
            dismissProgress();
            if (!((Activity) context).isFinishing()) {
                progressDialog = new DialogHelper.LoadingDialog(context, DialogHelper.getLoadingStyle(context));
                progressDialog.setCancelable(singleBack);
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no loading dialog is held, so calling it again after a handler has already
     * run has no further effect.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the show-when-locked window flag only when a stored boolean preference is true; it
     * defaults to false when unset.
     */
    @Override
    public void onAttachedToWindow() {
        if (SharedPreferenceHelper.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Routes answers by request code: 9 goes to the history handler and 21 to the gauge handler,
     * and other codes are ignored. The loading dialog is removed first in every case, and in gauge
     * mode the gauge handler then opens a new one for the history call.
     */
    @Override
    public void onNetResponseListener(int requestCode, NetResponse response) {
        try {
            dismissProgress();
            if (requestCode == 9) {
                handleHistoryResponse(response);
            } else if (requestCode == 21) {
                handleGaugeResponse(response);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Adapter over the shared historyItems list. It builds each three-cell row in code and reuses
     * recycled rows.
     */
    private class HistoryAdapter extends BaseAdapter {
        private Context context;
        private List items;

        public HistoryAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // This count sets the number of data rows; the footer is added by the ListView on its
            // own.
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null; getView reads the list directly by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * New rows are built with three cells, each holding a text and a 1 px divider underneath
         * it. Recycled rows are searched for their texts by the ids 0, 1 and 2 set on them. Both
         * paths then pass the current item's date, title and reward to TextStyler.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            TextView dateText, missionText, rewardText;
            if (convertView == null) {
                rowView = new LinearLayout(context);
                // The row is 50 base units tall. A ListView child needs AbsListView layout params,
                // which is why this type is used.
                rowView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50.0D * heightScale)));
                ((LinearLayout) rowView).setGravity(Gravity.CENTER);
                ((LinearLayout) rowView).setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout dateCell = new LinearLayout(context);
                LinearLayout.LayoutParams dateCellParams;
                if (isTablet) {
                    // These cell widths match the header columns in buildBody, so each row lines
                    // up under its headings.
                    dateCellParams = new LinearLayout.LayoutParams((int) (315.0D * widthScale), LayoutParams.MATCH_PARENT);
                } else {
                    dateCellParams = new LinearLayout.LayoutParams((int) (216.0D * widthScale), LayoutParams.MATCH_PARENT);
                }
                dateCellParams.rightMargin = (int) (5.0D * widthScale);
                dateCell.setLayoutParams(dateCellParams);
                dateCell.setGravity(Gravity.CENTER);
                dateCell.setOrientation(LinearLayout.VERTICAL);

                dateText = new TextView(context);
                if (isTablet) {
                    dateText.setLayoutParams(new LinearLayout.LayoutParams((int) (284.0D * widthScale), 0, 1.0F));
                } else {
                    dateText.setLayoutParams(new LinearLayout.LayoutParams((int) (180.0D * widthScale), 0, 1.0F));
                }
                dateText.setGravity(Gravity.CENTER);
                // The ids 0, 1 and 2 are what findViewById looks up in a recycled row below, so
                // they must stay distinct within the row.
                dateText.setId(0);

                ImageView dateDivider = new ImageView(context);
                dateDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                dateDivider.setBackgroundColor(Color.parseColor("#dee2e6"));

                dateCell.addView(dateText);
                dateCell.addView(dateDivider);
                ((LinearLayout) rowView).addView(dateCell);

                LinearLayout missionCell = new LinearLayout(context);
                LinearLayout.LayoutParams missionCellParams;
                if (isTablet) {
                    missionCellParams = new LinearLayout.LayoutParams((int) (556.0D * widthScale), LayoutParams.MATCH_PARENT);
                } else {
                    missionCellParams = new LinearLayout.LayoutParams((int) (298.0D * widthScale), LayoutParams.MATCH_PARENT);
                }
                missionCellParams.rightMargin = (int) (5.0D * widthScale);
                missionCell.setLayoutParams(missionCellParams);
                missionCell.setGravity(Gravity.CENTER);
                missionCell.setOrientation(LinearLayout.VERTICAL);

                missionText = new TextView(context);
                LinearLayout.LayoutParams missionTextParams;
                if (isTablet) {
                    missionTextParams = new LinearLayout.LayoutParams((int) (527.0D * widthScale), 0, 1.0F);
                } else {
                    missionTextParams = new LinearLayout.LayoutParams((int) (260.0D * widthScale), 0, 1.0F);
                }
                missionTextParams.rightMargin = (int) (5.0D * widthScale);
                missionText.setLayoutParams(missionTextParams);
                missionText.setGravity(Gravity.CENTER);
                missionText.setId(1);

                ImageView missionDivider = new ImageView(context);
                missionDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                missionDivider.setBackgroundColor(Color.parseColor("#e9e9e9"));

                missionCell.addView(missionText);
                missionCell.addView(missionDivider);
                ((LinearLayout) rowView).addView(missionCell);

                LinearLayout rewardCell = new LinearLayout(context);
                LinearLayout.LayoutParams rewardCellParams;
                if (isTablet) {
                    rewardCellParams = new LinearLayout.LayoutParams((int) (315.0D * widthScale), LayoutParams.MATCH_PARENT);
                } else {
                    rewardCellParams = new LinearLayout.LayoutParams((int) (166.0D * widthScale), LayoutParams.MATCH_PARENT);
                }
                rewardCellParams.rightMargin = (int) (5.0D * widthScale);
                rewardCell.setLayoutParams(rewardCellParams);
                rewardCell.setGravity(Gravity.CENTER);
                rewardCell.setOrientation(LinearLayout.VERTICAL);

                rewardText = new TextView(context);
                if (isTablet) {
                    rewardText.setLayoutParams(new LinearLayout.LayoutParams((int) (284.0D * widthScale), 0, 1.0F));
                } else {
                    rewardText.setLayoutParams(new LinearLayout.LayoutParams((int) (128.0D * widthScale), 0, 1.0F));
                }
                rewardText.setGravity(Gravity.CENTER);
                rewardText.setId(2);

                ImageView rewardDivider = new ImageView(context);
                rewardDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                rewardDivider.setBackgroundColor(Color.parseColor("#e9e9e9"));

                rewardCell.addView(rewardText);
                rewardCell.addView(rewardDivider);
                ((LinearLayout) rowView).addView(rewardCell);
            } else {
                rowView = (LinearLayout) convertView;
                dateText = (TextView) ((LinearLayout) rowView).findViewById(0);
                missionText = (TextView) ((LinearLayout) rowView).findViewById(1);
                rewardText = (TextView) ((LinearLayout) rowView).findViewById(2);
            }

            // The date and title use a 20 base size in grey, while the reward uses the theme's
            // accent color.
            TextStyler.applyTextStyle(dateText, ((HistoryItem) items.get(position)).getDate(), 20, 0, Color.parseColor("#495057"), null, 0, 1, TruncateAt.END, false, heightScale);
            TextStyler.applyTextStyle(missionText, ((HistoryItem) items.get(position)).getTitle(), 20, 0, Color.parseColor("#495057"), null, 0, 1, TruncateAt.END, false, heightScale);
            TextStyler.applyTextStyle(rewardText, ((HistoryItem) items.get(position)).getReward(), 20, 0, Color.parseColor(ThemeColors.getAccentColorHex(0)), null, 0, 1, TruncateAt.END, false, heightScale);

            return rowView;
        }
    }
}
