/*
 * Shows a grid of stickers for the camera screen and returns the chosen one to the hosting
 * CameraActivity. The constructor stores the context and the list. onCreate then inflates and
 * scales the layout and calls init to wire the grid and buttons, so the views exist only after
 * onCreate. Tapping an unlocked sticker marks it, stores it in mSelectedData and enables the done
 * button. Done decodes that sticker's image file and hands the bitmap to the activity, while
 * cancel reopens the activity's cat dialog; an info icon toggles a balloon popup, swapping itself
 * for a close icon while the balloon shows.
 */
package com.alsavik.mm.sng.tuna.stickercamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alsavik.mm.sng.tuna.common.Common;
import com.alsavik.mm.sng.tuna.custom.CustomButton;
import com.alsavik.mm.sng.tuna.stickercamera.CameraActivity;
import com.alsavik.mm.sng.tuna.stickercamera.adapter.StickerListAdapter;
import com.alsavik.mm.sng.tuna.stickercamera.data.StickerListData;
import com.alsavik.mm.sng.tuna_jp.R;

import java.util.ArrayList;

public class StickerSelectDialog extends Dialog {

    private Context                 context;
    private GridView                stickerList;
    private StickerListAdapter      mStickerListAdapter;
    /**
     * Replaced by the constructor's list; the adapter is built on it in init, and setStickerArray
     * swaps it later.
     */
    private ArrayList<StickerListData>  mStickerList = new ArrayList<StickerListData>();
    private CustomButton            doneButton;

    private ImageView genericInfoView, genericCloseView;

    /**
     * Non-null only while the balloon is shown; dismissPopupBalloon sets it back to null.
     */
    private PopupWindow popupBalloon;

    // Local Data (Selected Files)
    StickerListData    mSelectedData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before the content view is set, because Android rejects window features
        // requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setScaleContentView(R.layout.dialog_sticker_select);
        init();
    }

    /**
     * Inflates the layout and scales it by the shorter screen side in dp divided by a 360 dp base.
     * Example: 1440x2560 px at density 3.5 gives 1440/3.5 = 411 dp after truncation, so the scale
     * is 411/360 ≈ 1.14; 1080 px at density 3.0 gives exactly 360 dp and a scale of 1.0.
     */
    private void setScaleContentView(int layout_id) {
        LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(layout_id, null);
        setContentView(view);

        // 디스플레이 가지고 오기
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        // width와 height를 구한다.
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Taking the shorter side gives the same scale in portrait and landscape.
        int deviceWidth = 0;
        if (width < height)
            deviceWidth = width;
        else
            deviceWidth = height;
        int dpi = (int) (deviceWidth / displaymetrics.density);
        float scale = dpi / 360.0f;

        Common.scalingView(view, scale);
    }

    /**
     * The context has to be stored here, because setScaleContentView and init both use it during
     * onCreate.
     */
    public StickerSelectDialog(Context context, ArrayList<StickerListData> sticker_list) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        mStickerList = sticker_list;
    }

    private void init()
    {
        stickerList = (GridView)findViewById(R.id.grid_dialog_sticker_select_list);
        mStickerListAdapter = new StickerListAdapter(context, mStickerList, 2);
        stickerList.setAdapter(mStickerListAdapter);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                StickerListData file = (StickerListData)av.getItemAtPosition(position);
                // Locked stickers are ignored: no mark is shown, the selection is kept and the
                // done button is unchanged.
                if (file != null) {
                    // status is unlock
                    if (file.isUnlock()) {
                        // remove view check image
                        for (int i=0; i<av.getChildCount(); i++) {
                            View child = av.getChildAt(i);
                            if (child != null) {
                                ImageView item_check = (ImageView)child.findViewById(R.id.image_item_stickerlist_select); // Sticker circle check
                                if (item_check != null)
                                    item_check.setVisibility(View.GONE);
                            }
                        }
                        // add view check image
                        ImageView item_check = (ImageView)v.findViewById(R.id.image_item_stickerlist_select); // Sticker circle check
                        if (item_check != null)
                            item_check.setVisibility(View.VISIBLE);
                        mSelectedData= file;
                        setButtonDisable(doneButton, false);
                        mStickerListAdapter.setSelectedPosition(position);
                    }
                }
            }
        });

        View.OnClickListener onClickListener = getClickListener();
        doneButton = (CustomButton)findViewById(R.id.btn_dialog_sticker_select_next);
        doneButton.setStrokeView();
        // Done starts disabled and is enabled only by tapping an unlocked sticker.
        setButtonDisable(doneButton, true);
        findViewById(R.id.btn_dialog_sticker_select_cancel).setOnClickListener(onClickListener);
        doneButton.setOnClickListener(onClickListener);

        genericInfoView = (ImageView)findViewById(R.id.btn_dialog_sticker_select_generic_info);
        genericInfoView.setOnClickListener(onClickListener);
        genericCloseView = (ImageView)findViewById(R.id.btn_dialog_sticker_select_generic_close);
        genericCloseView.setOnClickListener(onClickListener);
    }

    /**
     * Acts only on a real state change, so the gray multiply tint is applied once when disabling
     * and cleared when enabling; a repeated call with the same flag does nothing.
     */
    private void setButtonDisable(Button button, boolean is_disable) {
        if (is_disable) {
            if (button.isEnabled()) {
                button.setEnabled(false);
                button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            if (!button.isEnabled()) {
                button.setEnabled(true);
                button.getBackground().setColorFilter(null);
            }
        }
    }

    /**
     * Must be called after onCreate, since the adapter and the done button are created in init. It
     * clears any selection, so done stays disabled until a sticker from the new list is tapped.
     */
    public void setStickerArray(ArrayList<StickerListData> sticker_list) {
        mStickerList = sticker_list;
        mStickerListAdapter.setStickerList(mStickerList);
        mSelectedData = null;
        setButtonDisable(doneButton, true);
    }

    private View.OnClickListener getClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int id = v.getId();
                switch (id)
                {
                    case R.id.btn_dialog_sticker_select_cancel:
                        actionCancel();
                        break;
                    case R.id.btn_dialog_sticker_select_next:
                        actionNext();
                        break;
                    case R.id.btn_dialog_sticker_select_generic_info:
                        showPopupBalloon();
                        break;
                    case R.id.btn_dialog_sticker_select_generic_close:
                        dismissPopupBalloon();
                        break;
                }
            }
        };
    }

    /**
     * Requires the context to be a CameraActivity. The balloon is closed together with the dialog.
     */
    void actionCancel() {
        ((CameraActivity)context).showCatDialog();
        dismissPopupBalloon();
        dismiss();
    }

    void actionNext() {
        // Without a selection the tap does nothing and the dialog stays open. If the file fails to
        // decode, the dialog still closes, but no bitmap reaches the activity.
        if (mSelectedData != null) {

            Bitmap sticker_bitmap = BitmapFactory.decodeFile(mSelectedData.imagePath);
            // The scaled size equals the source size, so this yields a same-sized copy.
            if(sticker_bitmap != null) {
                Bitmap ResizedSticker = Bitmap.createScaledBitmap(sticker_bitmap, sticker_bitmap.getWidth(), sticker_bitmap.getHeight(), true);
                ((CameraActivity) context).setCompositionViewStickerBitmap(ResizedSticker);
            }

            dismissPopupBalloon();
            dismiss();
        }
    }

    /**
     * Any open balloon is closed first, so only one is ever shown. The new balloon hangs from the
     * info icon, shifted right by the icon's width and up by 130 px, and the info icon is then
     * replaced by the close icon.
     */
    void showPopupBalloon() {
        if (popupBalloon != null)
            dismissPopupBalloon();

        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_balloon_02, null);
        popupBalloon = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int offsetX = genericInfoView.getWidth();
        int offsetY = -130;

        popupBalloon.showAsDropDown(genericInfoView, offsetX, offsetY);
        genericInfoView.setVisibility(View.GONE);
        genericCloseView.setVisibility(View.VISIBLE);

    }

    /**
     * Restores the info icon and hides the close icon even when no balloon is open, because
     * actionCancel and actionNext call it in every case.
     */
    void dismissPopupBalloon() {
        if (popupBalloon != null) {
            popupBalloon.dismiss();
            popupBalloon = null;
        }
        genericInfoView.setVisibility(View.VISIBLE);
        genericCloseView.setVisibility(View.GONE);
    }
}
