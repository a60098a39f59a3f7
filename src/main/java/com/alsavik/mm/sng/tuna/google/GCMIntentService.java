package com.alsavik.mm.sng.tuna.google;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work runs on the IntentService worker thread; the handler shows toasts on the thread that
 * created the service.
 */
public class GCMIntentService extends IntentService {
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				String msgBundle = (String)msg.obj;

				Toast.makeText(getApplicationContext(), msgBundle, Toast.LENGTH_LONG).show();
			}
		}
    };

    public GCMIntentService() {
        super("GCMIntentService"); 
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	String packageName = getApplication().getPackageName(); 
    	// When the app is in the foreground no notification is shown, but the wake lock is still
    	// released before returning.
    	boolean tunaRunning = isProcessRunning(packageName);
    	if(tunaRunning) {
    		// 앱이 전면에 있어도 GCMBroadcastReceiver가 점유한 wake lock은 해제합니다.
    		GCMBroadcastReceiver.completeWakefulIntent(intent);
    		return;
    	}
         
    	Bundle extras = intent.getExtras(); 
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
        	// GCM으로부터 수신한 메시지인 경우 메시지 타입에 따라 분기합니다. 
        	// GoogleCloudMessaging 클래스에 정의된 MESSAGE_TYPE_XXX 를 사용합니다. 
        	
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) { 
            	Log.i("Tuna", "MESSAGE_TYPE_SEND_ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) { 
            	Log.i("Tuna", "MESSAGE_TYPE_DELETED");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// 수신 메시지는 상세한 처리를 위하여 GCMService 클래스로 전달합니다.
                
            	String typeBundle = extras.getString("type", "");
            	int    pushId = 0;
            	String msg    = "";
            	
            	// A missing or malformed "type" payload falls through with pushId 0 and an empty
            	// message, and a notification is still generated.
            	try {
            		JSONObject json = new JSONObject(typeBundle);
            		
            		pushId = json.getInt("push_type");
            		msg    = json.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	GCMService.getInstance().generateNotification(getApplicationContext(), pushId, msg);
            }
        }
        
        // GCMBroadcastReceiver에 의해 wake lock을 점유하고 있는데 해제해 줍니다. 순서 중요. 
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    
	boolean isProcessRunning(String packageName){
		if (packageName == null)
			return false;

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appList = am.getRunningTasks(3);
		ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(processInfo);
		
		// The task list may hold this app's own tasks even in the background, so the process must
		// also be in the foreground.
		return appList.size() > 0 && appList.get(0).topActivity.getPackageName().equals(packageName)
				&& processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND; 
	}
    
}
