package com.alsavik.mm.sng.tuna.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alsavik.mm.sng.tuna_jp.R;

/**
 * Shows the game's native dialogs on the current activity and receives the activity and
 * permission results that Tuna routes to it (request codes 101, 102 and 103).
 */
public class Widget {
    private static Widget itsMe = null;

    public static Widget getInstance() {
        if (itsMe == null)
            itsMe = new Widget();

        return itsMe;
    }

    private Context context = null;

    public void setCurrentContext(Context context) {
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Widget", "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("Widget", "onRequestPermissionsResult requestCode : " + requestCode + ", permissions : " + permissions.length);
    }

    public void showPurchaseErrorDialog(int messageId) {
        showDialog(messageId);
    }

    public void showTwitterAppInstallDialog() {
        showDialog(R.string.twitter_need_install);
    }

    /** Called from the game's thread too, so the dialog is built on the UI thread. */
    private void showDialog(final int messageId) {
        if (context == null)
            return;

        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.app_name)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }
}
