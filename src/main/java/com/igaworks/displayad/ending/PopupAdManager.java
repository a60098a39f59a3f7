package com.igaworks.displayad.ending;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.igaworks.displayad.activity.PopupAdDialog;
import com.igaworks.displayad.common.ConfigParser;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.ImageLoader;
import com.igaworks.displayad.data.AdInfo;
import com.igaworks.displayad.interfaces.IPopupEventCallbackListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.net.NetController;

import java.util.ArrayList;

/**
 * Fetches and shows a popup ad. requestPopup sends a type-3 campaign request for a group. The
 * reply arrives through onNetResponseListener, which parses the PopUp ad list and extra data, then
 * calls showPopup or reports a failure code. showPopup reports an impression for the first ad,
 * replaces any open dialog with a PopupAdDialog and reports success. Dismissal reaches the app
 * through PopupDismissListener, and each callback here forwards to the app listener only when one
 * is set.
 */
public class PopupAdManager implements IPopupEventCallbackListener, NetResponseListener{

	private MediationManager adStore;
	private NetController adRequester;
	private IPopupEventCallbackListener listener = null;
	private Dialog dialog;
	/**
	 * Elements are cast to AdInfo, and only the first one is shown.
	 */
	private ArrayList adList = null;
	/**
	 * Extra data from the last successful reply, passed into the dialog.
	 */
	private String extraData = "";
	
	private Context context;
	
	public PopupAdManager() {
		init();
	}
	
	/**
	 * Only this constructor creates adStore; the no-arg one leaves adStore and adRequester null,
	 * and requestPopup then creates adRequester.
	 */
	public PopupAdManager(Context context){
		this.context = context;
		init();
		adRequester = new NetController(this.context);
		adStore = MediationManager.getInstance(this.context);
		ImageLoader.init(this.context);				
	}
	
	private void init(){
		
	}
	
	/**
	 * A null id or one of 4 characters or fewer is not reported; others are sent as event type 6.
	 */
	private void sendTracking(String adId){
		if(adId != null && adId.length() > 4){
			adRequester.reportEvent(6, adId, this);
			
		}
	}
	private void clearAdList(){
		if(adList != null)
			adList.clear();
	}
	
	public void OnPopupAdClosed() {
		if(listener != null){
			listener.OnPopupAdClosed();
		}
	}
	
	public void OnPopupAdReceiveFailed(DAErrorCode error) {
		if(listener != null){
			listener.OnPopupAdReceiveFailed(error);
		}
	}
	
	public void OnPopupAdReceiveSuccess() {
		if(listener != null){
			listener.OnPopupAdReceiveSuccess();
		}
	}
	
	/**
	 * Empties adList only; the dialog, listener and extraData are kept.
	 */
	public void reset(){
		clearAdList();
		init();
	}
	
	public void setContext(Context context){
		this.context = context;
	}

	public void requestPopup(Context context,String group){
		setContext(context);
		// Needed after the no-arg constructor, which creates no requester.
		if(adRequester == null)
			adRequester = new NetController(this.context);
		adRequester.requestCampaign(3, "", group, this);
	}
	
	public void setListener(IPopupEventCallbackListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The fullscreen theme is used only when the context is an Activity whose window has
	 * FLAG_FULLSCREEN. A non-Activity context fails the cast and gets the plain translucent theme.
	 */
	public int getThemeId(Context context){
		try{
			Activity activity = (Activity)context;
			Window window = activity.getWindow();		
			WindowManager.LayoutParams attrs = window.getAttributes();
			int flags = attrs.flags;

			if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
			  return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		}catch (Exception e) {
		}
		
		
		return android.R.style.Theme_Translucent_NoTitleBar;
	}
	/**
	 * Requires a non-empty adList. A null list or any other exception is reported as failure 200.
	 * The impression is sent before the dialog is built.
	 */
	public void showPopup(){
		try{
			int theme = getThemeId(context);			
			sendTracking(((AdInfo)adList.get(0)).getAdId());
			
			// Dismissing an earlier dialog also fires its dismiss listener, so the app receives
			// OnPopupAdClosed for the replaced popup.
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			dialog = new PopupAdDialog(context, theme, (AdInfo)adList.get(0),extraData);
			
			dialog.show();
			dialog.setOnDismissListener(new PopupDismissListener(this));
			
			OnPopupAdReceiveSuccess();
		}catch (Exception e) {
			e.printStackTrace();
			OnPopupAdReceiveFailed(new DAErrorCode(200));
		}
		
	}
	/**
	 * Failure codes: 5000 for a network error, 5002 when a successful reply has no ads, the
	 * server's result code for a failed reply, and 200 for an empty reply or a parse exception.
	 */
	public void onNetResponseListener(int requestType, String response,String campaignKey, boolean networkError) {
		if(requestType == 3){
			try{
				if(networkError){
					OnPopupAdReceiveFailed(new DAErrorCode(5000));	
					return;
				}
				
				if(response != null && response.length() > 0){
					if(ConfigParser.isSuccess(response)){
						adList = ConfigParser.parse(response, "PopUp", true).getAdList();
						extraData = ConfigParser.getExtraData(response);
						if(adList != null && adList.size() > 0){
							showPopup();					
						}else{
							OnPopupAdReceiveFailed(new DAErrorCode(5002));
						}

					}else{
						int resultCode = ConfigParser.getResultCode(response);
						OnPopupAdReceiveFailed(new DAErrorCode(resultCode));
						
					}
				}else{
					OnPopupAdReceiveFailed(new DAErrorCode(200));	
				}
			}catch (Exception e) {
				OnPopupAdReceiveFailed(new DAErrorCode(200));	
			}
						
		}		
	}
	

}
