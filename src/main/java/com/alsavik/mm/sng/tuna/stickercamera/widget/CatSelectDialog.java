/*
 * Shows a dialog with a grid of sticker categories, where the user picks an unlocked one and the
 * next button passes its catIndex to the hosting CameraActivity's showStickerDialog. The
 * constructor stores the context and list, onCreate inflates and scales the layout, and then init
 * wires up the grid and buttons. setStickerArray must therefore only be called after onCreate,
 * since it uses the adapter and button that init creates. The next button starts disabled and is
 * enabled by a selection, and one shared click listener routes the cancel, next, info and close
 * buttons.
 */
package com.alsavik.mm.sng.tuna.stickercamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class CatSelectDialog extends Dialog {

	private ArrayList<StickerListData> mCatList = new ArrayList<StickerListData>();
	private GridView stickerList;
	private StickerListAdapter mStickerListAdapter;
	private Context context;
	private CustomButton nextButton;
	private ImageView genericInfoView;
	private ImageView genericCloseView;
	StickerListData mSelectedData;
	private PopupWindow popupBalloon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This has to run before setScaleContentView calls setContentView, because Android rejects
		// window feature requests once content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setScaleContentView(R.layout.dialog_cat_select);
		
		init();
	}
	
	public CatSelectDialog(Context context, ArrayList<StickerListData> stickerList) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.mCatList = stickerList;
	}
	
	private void setScaleContentView(int layoutResID){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(layoutResID, null);
        
        setContentView(contentView);
        
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        
        Display display = windowManager.getDefaultDisplay(); 
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        // The shorter screen side in dp is used, so the scale does not change with orientation.
        // For example, 1440x2560 at density 3.5 gives 411dp and a factor of 411/360, about 1.14.
        int dpWidth = (int) ((metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels) / metrics.density);
        Common.scalingView(contentView, (dpWidth / 360.0f));
    }
	
	private void init() {
		stickerList = (GridView) findViewById(R.id.grid_dialog_sticker_select_list);
		
		mStickerListAdapter = new StickerListAdapter(context, mCatList, 1);
		stickerList.setAdapter(mStickerListAdapter);
		
		stickerList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StickerListData stickerListData = (StickerListData)parent.getItemAtPosition(position);

				if(stickerListData != null) {
					// Taps on locked categories are ignored, so the selection and the next button
					// stay as they were.
					if(stickerListData.isUnlock()) {
						
						// The loop reaches only the child views currently attached to the grid, so
						// the selected position is also stored in the adapter below.
						int gridViewCount = parent.getChildCount();
						for(int i=0; i<gridViewCount; i++) {
							View gridViewChild = parent.getChildAt(i);
							
							if(gridViewChild != null) {
								ImageView selectMarker = (ImageView) gridViewChild.findViewById(R.id.image_item_stickerlist_select);
								if(selectMarker != null) {
									selectMarker.setVisibility(View.GONE);
								}
							}
						}
						
						ImageView selectMarker = (ImageView) view.findViewById(R.id.image_item_stickerlist_select);
						if(selectMarker != null) {
							selectMarker.setVisibility(View.VISIBLE);
						}
						
						// Only this field is read by actionNext, so the visible marker alone does
						// not make a selection.
						mSelectedData = stickerListData;
						
						setButtonDisable(nextButton, false);
						mStickerListAdapter.setSelectedPosition(position);
					
					}
				}
			}
		});
		
		View.OnClickListener clickListener = getClickListener();
		
		nextButton = (CustomButton) findViewById(R.id.btn_dialog_sticker_select_next);
		nextButton.setStrokeView();
		// The button starts disabled and is enabled only once an unlocked category is tapped.
		setButtonDisable(nextButton, true);
		
		findViewById(R.id.btn_dialog_sticker_select_cancel).setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		
		genericInfoView = (ImageView) findViewById(R.id.btn_dialog_sticker_select_generic_info);
		genericInfoView.setOnClickListener(clickListener);

		genericCloseView = (ImageView) findViewById(R.id.btn_dialog_sticker_select_generic_close);
		genericCloseView.setOnClickListener(clickListener);
	}
	
	private void setButtonDisable(Button button, boolean isDisable) {
		// The button changes only when its state actually differs: disabling tints the background
		// gray with MULTIPLY, and enabling removes the color filter.
		if(isDisable && button.isEnabled()) {
			button.setEnabled(false);
			button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}else if(!isDisable && !button.isEnabled()) {
			button.setEnabled(true);
			button.getBackground().setColorFilter(null);
		}
	}
	
	public void setStickerArray(ArrayList<StickerListData> stickerArray) {
		mCatList = stickerArray;
		mStickerListAdapter.setStickerList(mCatList);
		
		// The old selection may not belong to the new list, so it is dropped and next is disabled
		// until the user picks again.
		mSelectedData = null;
		setButtonDisable(nextButton, true);
	}
	
	private View.OnClickListener getClickListener() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener is shared by all four buttons, so an id that matches no case does
				// nothing.
				switch (v.getId()) {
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
		
		return clickListener;
	}
	
	void actionCancel() {
		// The balloon is its own PopupWindow, so it is dismissed here along with the dialog.
		dismissPopupBalloon();
		this.dismiss();
	}
	
	void actionNext() {
		// Without a selection the tap does nothing. The context from the constructor must be a
		// CameraActivity, or the cast throws ClassCastException.
		if(mSelectedData != null) {
			
			((CameraActivity)context).showStickerDialog(mSelectedData.catIndex);
			
			dismissPopupBalloon();
			this.dismiss();
		}
	}
	
	void showPopupBalloon() {
		// Any existing balloon is dismissed first, so at most one is shown and the field always
		// refers to the visible one.
		if(popupBalloon != null) {
			dismissPopupBalloon();
		}
		
		View popupView = getLayoutInflater().inflate(R.layout.popup_balloon_01, null);
		popupBalloon = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        
        Display display = windowManager.getDefaultDisplay(); 
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Unlike the layout scaling, this uses the width alone, so landscape gives a larger dp
        // value and a larger offset.
        int dpWidth = (int) (metrics.widthPixels   / metrics.density);
		
		// The offsets are in pixels, so shifting by the icon's width places the balloon's left
		// edge at the icon's right edge.
		int xOffset = genericInfoView.getWidth();
    	// The offset is negative, which lifts the balloon above the drop-down position. At 360dp
    	// it is -130; at 411dp it is -(411/360*130), which truncates to -148.
    	int yOffset = -(int) ((dpWidth / 360.0f) * (130.0f));	
    	popupBalloon.showAsDropDown(genericInfoView, xOffset, yOffset);
    	
    	// Hiding the info icon and showing the close icon lets the next tap go to
    	// dismissPopupBalloon instead.
    	genericInfoView.setVisibility(View.GONE);
    	genericCloseView.setVisibility(View.VISIBLE);
	}
	
	void dismissPopupBalloon() {
		// This is callable with no balloon shown, and the info and close icons are still reset to
		// their default visibility.
		if(popupBalloon != null) {
			popupBalloon.dismiss();
			popupBalloon = null;
		}
		
		genericInfoView.setVisibility(View.VISIBLE);
    	genericCloseView.setVisibility(View.GONE);
	
	}
}
