/*
 * Loads, preloads and shows an end-of-session ad dialog, with separate portrait and landscape
 * variants. loadAds waits until the query-builder factory is initialized, using LoadAdTask on a
 * background thread if needed, then marks the manager ready and requests campaigns 4 and 5.
 * onNetResponseListener sends each response by id to the matching loader, which parses the ad list
 * and preloads its images. showEndingAd picks the variant for the current orientation and shows
 * EndingAdDialog if that variant is ready; otherwise it reports failure and may show a fallback
 * alert. The small listener classes in this package call back into closeEndingAd, notifyDeclined
 * and loadAds.
 */
package com.igaworks.displayad.ending;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.igaworks.displayad.activity.EndingAdDialog;
import com.igaworks.displayad.net.NetController;
import com.igaworks.displayad.common.ConfigParser;
import com.igaworks.displayad.common.DialogStrings;
import com.igaworks.displayad.common.ImageLoader;
import com.igaworks.displayad.common.ScreenHelper;
import com.igaworks.displayad.data.AdInfo;
import com.igaworks.displayad.data.AdSpotData;
import com.igaworks.displayad.data.RetryState;
import com.igaworks.displayad.interfaces.IEndingAdEventCallbackListener;
import com.igaworks.displayad.interfaces.IEndingAdResultCallbackListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.util.IgawBase64;

import java.util.ArrayList;

public class EndingAdManager implements NetResponseListener {

	/**
	 * Becomes true only when loadAds takes its initialized branch; reset clears it, and
	 * showEndingAd then fails until loadAds runs again.
	 */
	private boolean sdkReady;
	private IEndingAdEventCallbackListener eventListener;
	/**
	 * Package-visible so the retry listeners can dismiss it directly; set by showEndingAd and
	 * cleared by closeEndingAd.
	 */
	Dialog endingDialog;
	private IEndingAdResultCallbackListener resultListener;
	private Context context;
	/**
	 * LoadAdTask also uses this tag for its polling log messages.
	 */
	String logTag = "IgawEndingSpot";
	private CampaignQueryBuilder requestBuilder;
	private NetController requester;
	private DialogStrings dialogStrings;

	/**
	 * Parsed ad entries for each orientation, replaced on each response; the paired flags record
	 * whether the last parse gave a non-empty list.
	 */
	private ArrayList portraitAds = null;
	private ArrayList landscapeAds = null;
	private boolean portraitLoaded = false;
	private boolean landscapeLoaded = false;

	/**
	 * Only clears readiness; the request builder, network controller and dialog strings are
	 * created only by the Context constructor.
	 */
	public EndingAdManager() {
		resetSdkReady();
	}

	public EndingAdManager(Context context) {
		this.context = context;
		resetSdkReady();

		// reportEndingEvent reuses this builder to build its query.
		requestBuilder = QueryBuilderFactory.getInstance(this.context, false).getQueryBuilder();
		requester = new NetController(this.context);

		// ImageLoader 초기화
		ImageLoader.init(context);

		dialogStrings = DialogStrings.getInstance(context);		
	}
	/**
	 * Shows a non-cancelable alert titled with the app's label. The positive button closes the
	 * ending ad, and the negative button declines and reloads. If building or showing the alert
	 * throws, the ad is closed as though the user had confirmed.
	 */
	private void showFallbackDialog(Context context, final String Ad_Spot_Key) {
		try {
			
			// Strings are created on first use and refreshed through load() on later calls.
			if(dialogStrings ==null){
				dialogStrings = DialogStrings.getInstance(context);	
			}
			else{
				dialogStrings.load();
			}
			String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(dialogStrings.message);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setPositiveButton(dialogStrings.positiveLabel,new CloseDialogListener(this));
			builder.setNegativeButton(dialogStrings.negativeLabel, new RetryDialogListener(this, Ad_Spot_Key));
			builder.create().show();
		} catch (Exception ex) {
			closeEndingAd();
		}
	}

	/**
	 * Builds the query for this spot key, encodes it in Base64 and sends it as request 9.
	 * onNetResponseListener has no case for 9, so the reply is ignored, and failures are
	 * swallowed.
	 */
	private void reportEndingEvent(String Ad_Spot_Key) {
		try {
			String params = requestBuilder.build(context, "", Ad_Spot_Key, false);
			String base64 = IgawBase64.encodeString(params);
			
			requester.reportEvent(9, base64, this);
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Parses the Ending section and preloads each image at 450x675 scaled, so a scale of 2.0 gives
	 * 900x1350. Null or empty input leaves the previous list and flag as they were.
	 */
	private void loadPortraitAds(String mergedJson) {
		int spotSize =0;

		try {

			if (mergedJson != null && mergedJson.length() > 0) {

				AdSpotData endingData = ConfigParser.parse(mergedJson, "Ending", true);

				portraitAds = endingData.getImageUrls();
				
				// A missing or empty list marks portrait as not loaded and skips preloading.
				if (portraitAds != null && portraitAds.size() > 0) {
					portraitLoaded = true;
					spotSize = portraitAds.size();
				} else {
					portraitLoaded = false;
					return;
				}

				// 각 광고 이미지를 미리 불러온다
				for (int idx = 0; idx < spotSize; idx++) {
					AdInfo adInfo = (AdInfo) portraitAds.get(idx);
					if (adInfo == null) continue;
					// Null entries and entries whose isActive() is true are not preloaded.
					if (adInfo.isActive()) continue;

					// The ImageView is only a target for the loader and is never added to a
					// layout; the label of the first network entry is what gets loaded.
					ImageView imageView = new ImageView(context);
					// Needs an Activity context; any other context throws here, and the catch
					// below then marks the list as not loaded.
					ScreenHelper.fixOrientation((Activity)context);
					double scale = ScreenHelper.getScale();
					RetryState networkConfig = (RetryState) adInfo.getNetworks().get(0);
					ImageLoader.load(networkConfig.getLabel(), imageView, (int) (450 * scale), (int) (675 * scale));
				}
			}
		} catch (Exception e) {
			// A parse or preload failure makes this orientation unusable for showEndingAd.
			portraitLoaded = false;
		}catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
        }
	}

	/**
	 * Landscape counterpart of loadPortraitAds that preloads at 600x400 scaled, so a scale of 1.5
	 * gives 900x600.
	 */
	private void loadLandscapeAds(String mergedJson) {
		
		int spotSize =0;

		try {

			if (mergedJson != null && mergedJson.length() > 0) {

				AdSpotData endingData = ConfigParser.parse(mergedJson, "Ending", true);

				landscapeAds = endingData.getImageUrls();

				if (landscapeAds != null && landscapeAds.size() > 0) {
					landscapeLoaded = true;
					spotSize = landscapeAds.size();
				} else {
					landscapeLoaded = false;
					return;
				}

				// 각 광고 이미지를 미리 불러온다
				for (int idx = 0; idx < spotSize; idx++) {
					AdInfo adInfo = (AdInfo) landscapeAds.get(idx);
					if (adInfo == null) continue;
					if (adInfo.isActive()) continue;

					ImageView imageView = new ImageView(context);
					ScreenHelper.fixOrientation((Activity)context);
					double scale = ScreenHelper.getScale();
					RetryState networkConfig = (RetryState) adInfo.getNetworks().get(0);
					ImageLoader.load(networkConfig.getLabel(), imageView, (int) (600 * scale), (int) (400 * scale));
				}
			}
		} catch (Exception e) {
			landscapeLoaded = false;
		}catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
        }
	}

	private void resetSdkReady() {
		sdkReady = false;
	}

	private boolean isPortraitLoaded() {
		return portraitLoaded;
	}

	private boolean isLandscapeLoaded() {
		return landscapeLoaded;
	}

	/**
	 * Empties both lists in place; the loaded flags are not changed here.
	 */
	private void clearAds() {
		if (portraitAds != null) {
			portraitAds.clear();
		}

		if (landscapeAds != null) {
			landscapeAds.clear();

		}
	}

	public void reset() {
		clearAds();
		resetSdkReady();
	}

	public void setContext(Context c) {
		context = c;
	}

	/**
	 * Shows the dialog for the current orientation. On any failure it notifies the result listener
	 * and, unless skipFallback is set, shows the fallback alert. The event report is reached only
	 * on failure paths, because a successful show returns early. A non-Activity context makes the
	 * cast throw, and the catch then runs the failure path.
	 */
	public void showEndingAd(Context context, String Ad_Spot_Key, boolean skipFallback) {
		try {

			setContext(context);

			int style = getThemeResId(context);

			// Orientations that are neither landscape nor portrait take the portrait branch.
			if (isLandscape((Activity) context)) {
				if (!sdkReady || !isLandscapeLoaded()) {
					if (resultListener != null)
						resultListener.OnEndingAdFailedToShow();
					if (!skipFallback)
						showFallbackDialog(context, Ad_Spot_Key);
				} else {
					// Checks the list again because clearAds can empty it while the loaded flag
					// stays set.
					if (landscapeAds != null && landscapeAds.size() > 0) {
						endingDialog = new EndingAdDialog(context, style,
								landscapeAds, new LandscapeCloseListener(this),
								new LandscapeRetryListener(this, Ad_Spot_Key));
						endingDialog.show();
						// Listeners are attached after show(); the cancel listener declines and
						// reloads for this spot key.
						endingDialog.setOnDismissListener(new LandscapeDismissListener(this));
						endingDialog.setOnCancelListener(new LandscapeCancelListener(this, Ad_Spot_Key));
						if (resultListener != null)
							resultListener.OnEndingAdShowed();
						return;
					} else {
						if (resultListener != null)
							resultListener.OnEndingAdFailedToShow();
						if (!skipFallback)
							showFallbackDialog(context, Ad_Spot_Key);
					}
				}
			} else {
				if (!sdkReady || !isPortraitLoaded()) {
					if (resultListener != null)
						resultListener.OnEndingAdFailedToShow();
					if (!skipFallback)
						showFallbackDialog(context, Ad_Spot_Key);
				} else {
					if (portraitAds != null && portraitAds.size() > 0) {
						endingDialog = new EndingAdDialog(context, style,
								portraitAds, new PortraitCloseListener(this),
								new PortraitRetryListener(this, Ad_Spot_Key));
						endingDialog.show();
						endingDialog.setOnDismissListener(new PortraitDismissListener(this));
						endingDialog.setOnCancelListener(new PortraitCancelListener(this, Ad_Spot_Key));
						if (resultListener != null)
							resultListener.OnEndingAdShowed();
						return;
					} else {
						if (resultListener != null)
							resultListener.OnEndingAdFailedToShow();
						if (!skipFallback)
							showFallbackDialog(context, Ad_Spot_Key);
					}
				}
			}
			reportEndingEvent(Ad_Spot_Key);
		} catch (Exception ex) {
			ex.printStackTrace();

			if (resultListener != null)
				resultListener.OnEndingAdFailedToShow();

			if (!skipFallback)
				showFallbackDialog(context, Ad_Spot_Key);
			reportEndingEvent(Ad_Spot_Key);
		}
	}

	/**
	 * 광고 이벤트를 설정.
	 * @param listener 광고 요청 이벤트 Listener
	 */
	public void setEventListener(IEndingAdEventCallbackListener listener) {
		eventListener = listener;
	}

	/**
	 * 광고 요청 결과를 setting 함.
	 * @param listener 광고 요청 Listener
	 */
	public void setResultListener(IEndingAdResultCallbackListener listener) {
		resultListener = listener;
	}

	/**
	 * Hands off to a polling thread until the factory is initialized. After that it marks the
	 * manager ready and requests both campaigns, current orientation first: 4 is portrait and 5 is
	 * landscape, matching onNetResponseListener. Exceptions are swallowed.
	 */
	public void loadAds(final String Ad_Spot_Key) {
		try {
			if (!QueryBuilderFactory.getInstance().isInitialized()) {
				Thread pollingThread = new Thread(new LoadAdTask(this, Ad_Spot_Key));
				pollingThread.start();
			} else {
				sdkReady = true;
				if (isLandscape((Activity) context)) {
					requester.requestCampaign(5, "", Ad_Spot_Key, this);
					requester.requestCampaign(4, "", Ad_Spot_Key, this);
				} else {
					requester.requestCampaign(4, "", Ad_Spot_Key, this);
					requester.requestCampaign(5, "", Ad_Spot_Key, this);
				}
			}
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Returns true only for ORIENTATION_LANDSCAPE; portrait and any other value give false.
	 */
	public boolean isLandscape(Activity activity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				return true;
			case Configuration.ORIENTATION_PORTRAIT:
				return false;
		}

		return false;
	}

	/**
	 * Uses the translucent fullscreen theme when the activity window has FLAG_FULLSCREEN set,
	 * otherwise the non-fullscreen theme; a non-Activity context also gets the non-fullscreen
	 * theme.
	 */
	public int getThemeResId(Context context) {
		try {
			Window w = ((Activity) context).getWindow();
			int flag = w.getAttributes().flags
					& WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (flag == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			}
		} catch (Exception ex) {

		}

		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	/**
	 * Dismisses the dialog if it is showing. It then either reports true to the event listener or,
	 * when there is no listener, finishes the host activity. Dialog errors are ignored so that the
	 * second step still runs.
	 */
	public void closeEndingAd() {
		try {
			if (endingDialog != null) {
				if (endingDialog.isShowing()) {
					endingDialog.dismiss();
					// The reference is cleared only when the dialog was showing.
					endingDialog = null;
				}
			}
		} catch (Exception ex) {

		}

		if (eventListener != null)
			eventListener.OnBtnClickListener(true);
		else {
			Activity activity = (Activity) context;
			 if(activity != null) {
			  activity.finish();
			 }
		}
	}

	/**
	 * Reports false to the event listener, the counterpart of closeEndingAd's true; with no
	 * listener this does nothing.
	 */
	public void notifyDeclined(){
		if (eventListener != null)
			eventListener.OnBtnClickListener(false);
	}
	/**
	 * Ids other than 4 and 5, such as the event report's 9, are ignored. The response is parsed
	 * whatever the value of isSuccess.
	 */
	@Override
	public void onNetResponseListener(int requestId, String response,String message, boolean isSuccess) {
		switch (requestId) {
			case 4: // portrait ending
				loadPortraitAds(response);
				break;
			case 5: // landscape ending
				loadLandscapeAds(response);
				break;
		}
	}
}
