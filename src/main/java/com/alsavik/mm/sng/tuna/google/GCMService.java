/*
 * Stores the push token in shared preferences tied to the app version code, checks for Google Play
 * services, and builds the notifications shown for incoming pushes. FCMService calls
 * storeRegistrationId when a token arrives and generateNotification when a message arrives.
 * getPushToken reads the token back and returns an empty string once the version code has changed.
 * Notification text comes from string resources chosen by push type, except for type 8, whose text
 * comes from the message. Several methods read the shared Tuna.APP_CONTEXT instead of their
 * context argument, and checkPlayServices also requires that context to be an Activity.
 */
package com.alsavik.mm.sng.tuna.google;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCMService {

    /**
     * Push type codes are compared with the push_type value of incoming messages. Every code
     * except PUSH_TYPE_EVENT selects a title and message resource pair in the switches below.
     */
    public final int PUSH_TYPE_TABLE_DONE = 1;
    public final int PUSH_TYPE_CAT_FURNITURE_DONE = 2;
    public final int PUSH_TYPE_DRYER_DONE = 3;
    public final int PUSH_TYPE_CAT_GRASS = 4;
    public final int PUSH_TYPE_COME_BACK_HOME = 5;
    public final int PUSH_TYPE_BREED = 6;
    public final int PUSH_TYPE_SNACKCART_EXPIRED = 7;
    /**
     * Routes to generateEventNotification, which shows the payload text instead of a resource
     * string.
     */
    public final int PUSH_TYPE_EVENT = 8;
    public final int PUSH_TYPE_UPGRADE_DONE = 9;
    public final int PUSH_TYPE_SNACKCART_RESTORE_DONE = 10;
    public final int PUSH_TYPE_BED_CLEAR_DONE = 11;
    public final int PUSH_TYPE_KITTEN_FEED = 12;
    public final int PUSH_TYPE_HELP_FRIEND_CAT = 13;
    public final int PUSH_TYPE_RUNAWAY_CAT = 14;
    public final int PUSH_TYPE_HIRED_COUNTER_DONE = 15;
    public final int PUSH_TYPE_FRIEND_MESSAGE = 16;
    public final int PUSH_TYPE_ROAD_CAT_BOWL_CLEAR_DONE = 17;
    public final int PUSH_TYPE_TREAT_TRUCK_ARRIVE = 18;
    public final int PUSH_TYPE_TREAT_TRUCK_HELP = 19;
    public final int PUSH_TYPE_TREAT_TRUCK_DONE = 20;

    public final String EXTRA_MESSAGE = "message";
    public final String PROPERTY_REG_ID = "registration_id";
    /**
     * Preference key for the version code saved next to the token.
     */
    private final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play services error dialog.
     */
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    static GCMService gcmService = null;

    private String regId;

    public GCMService() {

    }

    /**
     * Creates the shared instance on the first call. FCMService reaches the token store and the
     * notification code through it.
     */
    public static GCMService getInstance() {

        if (gcmService == null) {
            gcmService = new GCMService();
        }
        return gcmService;
    }


    /**
     * Only logs the stored token when Play services are available. It does not request a new
     * token.
     */
    public void register() {
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices()) {
            Log.i("Tuna", "GCMService] register) token: " + getPushToken());
        } else {
            Log.i("Tun", "No valid Google Play Services APK found.");
        }
    }

    public String getPushToken() {

        // Returns an empty string when no token is stored or the token was saved under another
        // version code.
        String regid = getRegistrationId(Tuna.APP_CONTEXT);
        return regid;
    }


    public void storeRegistrationId(Context context, String regId) {
        // The context is passed on, but getGcmPreferences reads Tuna.APP_CONTEXT whatever it
        // receives.
        SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("Tuna", "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the token is on disk before the method returns.
        editor.commit();
    }

    private String getRegistrationId(Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        // An empty stored value counts as no token.
        if (registrationId.equals("")) {
            Log.i("Tuna", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("Tuna", "App version changed.");
            return "";
        }

        Log.i("Tuna", "GCMService] getRegistrationId) redID: " + registrationId);
        return registrationId;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices() {
        int resultCode;
        boolean isRecoverableError;
        // API 26 and newer use GoogleApiAvailability and older releases use
        // GooglePlayServicesUtil. Both return a ConnectionResult code, which is compared with
        // SUCCESS below.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Tuna.APP_CONTEXT);
        } else {
            resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Tuna.APP_CONTEXT);
        }
        if (resultCode != ConnectionResult.SUCCESS) {
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                isRecoverableError = GoogleApiAvailability.getInstance().isUserResolvableError(resultCode);
                if (isRecoverableError) {
                    // Tuna.APP_CONTEXT must be an Activity to host the dialog, otherwise this cast
                    // throws ClassCastException.
                    GoogleApiAvailability.getInstance().getErrorDialog((Activity) Tuna.APP_CONTEXT, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            } else {
                isRecoverableError = GooglePlayServicesUtil.isUserRecoverableError(resultCode);
                if (isRecoverableError) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) Tuna.APP_CONTEXT, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            }

            // Both branches return false. A resolvable error leaves the dialog open, and an
            // unresolvable one also finishes the activity.
            if (!isRecoverableError) {
                Log.i("Tuna", "This device is not supported.");
                ((Activity) Tuna.APP_CONTEXT).finish();
                return false;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data. The lookup of the app's own package is
            // expected to succeed, and a failure is rethrown as a RuntimeException.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                // The cast keeps the low 32 bits of the long version code, which matches the int
                // stored under PROPERTY_APP_VERSION.
                return (int) packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // Always opens a private preferences file named after the Tuna class through
        // Tuna.APP_CONTEXT, whatever context is passed.
        return Tuna.APP_CONTEXT.getSharedPreferences(Tuna.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public void clearNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService can return null, so cancelAll runs only when a manager is present. It
        // removes every notification this app posted, including the shared ID 0.
        if (notificationManager != null)
            notificationManager.cancelAll();


    }

    public void generateNotification(Context context, int pushType, String message) {
        // Type 8 shows the payload message under the app name. Any other value, including an
        // unknown one, takes its title and text from resources by type.
        if (pushType == PUSH_TYPE_EVENT) {
            generateEventNotification(context, message);
        } else {
            generateGeneralNotification(context, pushType);
        }
    }

    public void generateGeneralNotification(Context context, int pushType) {

        long currentTime = System.currentTimeMillis();
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);

        // An unknown type gives empty strings here, but the notification below is still posted.
        String productName = getNotificationTitle(context, pushType);
        String message = getNotificationMessage(context, pushType);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opens the Tuna activity as a launcher start. CLEAR_TOP together with SINGLE_TOP brings
        // an existing instance forward instead of stacking a new one.
        Intent intent = new Intent(context.getApplicationContext(), Tuna.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from both methods share
        // and refresh one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Below API 11 nothing is posted.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            NotificationCompat.Builder builder;

            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                String channelId = "Notification";
                // Called on every notification. Creating a channel whose ID already exists keeps
                // that channel, so these light and vibration settings take effect only when it is
                // first created.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.GRAY);
                channel.enableLights(true);
                // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(context, channelId);
            } else {
                // Before API 26 the builder takes no channel ID.
                builder = new NotificationCompat.Builder(context);
            }

            // Auto-cancel removes the notification when it is tapped. The large icon is the app
            // icon decoded above.
            builder.setContentTitle(productName)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setWhen(currentTime)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true);


            // Fixed ID 0 means each new notification replaces the one shown before it, whatever
            // its type.
            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Uses the same intent, channel and notification ID as generateGeneralNotification, but titles
     * the notification with the app name and shows the payload text as given.
     */
    public void generateEventNotification(Context context, String message) {

        long currentTime = System.currentTimeMillis();
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the intent matches the general path, tapping either kind of notification opens
        // the same activity.
        Intent intent = new Intent(context.getApplicationContext(), Tuna.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            NotificationCompat.Builder builder;

            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                String channelId = "Notification";
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.GRAY);
                channel.enableLights(true);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(context, channelId);
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            // The message is empty when the payload held none, which gives a notification with
            // only a title.
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setWhen(currentTime)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true);

            // Shares ID 0 with general notifications, so either kind replaces the other.
            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Returns an empty string for a null context and for any type without a case, such as 0 or
     * PUSH_TYPE_EVENT.
     */
    public String getNotificationTitle(Context context, int pushType) {
        if (context == null) {
            return "";
        }

        String title = "";
        // Each case reads a localized string resource. A new push type needs a case here and a
        // matching case in getNotificationMessage.
        switch (pushType) {
            case PUSH_TYPE_TABLE_DONE:
                title = context.getString(R.string.push_title_table_done);
                break;
            case PUSH_TYPE_CAT_FURNITURE_DONE:
                title = context.getString(R.string.push_title_cat_furniture_done);
                break;
            case PUSH_TYPE_DRYER_DONE:
                title = context.getString(R.string.push_title_dryer_done);
                break;
            case PUSH_TYPE_CAT_GRASS:
                title = context.getString(R.string.push_title_catgrass);
                break;
            case PUSH_TYPE_COME_BACK_HOME:
                title = context.getString(R.string.push_title_come_back_home);
                break;
            case PUSH_TYPE_BREED:
                title = context.getString(R.string.push_title_breed);
                break;
            case PUSH_TYPE_SNACKCART_EXPIRED:
                title = context.getString(R.string.push_title_snackcart_expired);
                break;
            case PUSH_TYPE_UPGRADE_DONE:
                title = context.getString(R.string.push_title_upgrade_done);
                break;
            case PUSH_TYPE_SNACKCART_RESTORE_DONE:
                title = context.getString(R.string.push_title_snackcart_restore_done);
                break;
            case PUSH_TYPE_BED_CLEAR_DONE:
                title = context.getString(R.string.push_title_bed_clear_done);
                break;
            case PUSH_TYPE_KITTEN_FEED:
                title = context.getString(R.string.push_title_kitten_feed);
                break;
            case PUSH_TYPE_HELP_FRIEND_CAT:
                title = context.getString(R.string.push_title_help_friend_cat);
                break;
            case PUSH_TYPE_RUNAWAY_CAT:
                title = context.getString(R.string.push_title_runaway_cat);
                break;
            case PUSH_TYPE_HIRED_COUNTER_DONE:
                title = context.getString(R.string.push_title_hired_counter_done);
                break;
            case PUSH_TYPE_FRIEND_MESSAGE:
                title = context.getString(R.string.push_title_friend_message);
                break;
            case PUSH_TYPE_ROAD_CAT_BOWL_CLEAR_DONE:
                title = context.getString(R.string.push_title_road_cat_bowl_clear_done);
                break;
            case PUSH_TYPE_TREAT_TRUCK_ARRIVE:
                title = context.getString(R.string.push_title_treat_truck_arrive);
                break;
            case PUSH_TYPE_TREAT_TRUCK_HELP:
                title = context.getString(R.string.push_title_treat_truck_help);
                break;
            case PUSH_TYPE_TREAT_TRUCK_DONE:
                title = context.getString(R.string.push_title_treat_truck_done);
                break;

        }
        return title;
    }

    /**
     * Mirrors getNotificationTitle case for case with the message resources. It returns an empty
     * string for a null context or an unmatched type.
     */
    public String getNotificationMessage(Context context, int pushType) {
        if (context == null) {
            return "";
        }

        String message = "";
        switch (pushType) {
            case PUSH_TYPE_TABLE_DONE:
                message = context.getString(R.string.push_message_table_done);
                break;
            case PUSH_TYPE_CAT_FURNITURE_DONE:
                message = context.getString(R.string.push_message_cat_furniture_done);
                break;
            case PUSH_TYPE_DRYER_DONE:
                message = context.getString(R.string.push_message_dryer_done);
                break;
            case PUSH_TYPE_CAT_GRASS:
                message = context.getString(R.string.push_message_catgrass);
                break;
            case PUSH_TYPE_COME_BACK_HOME:
                message = context.getString(R.string.push_message_come_back_home);
                break;
            case PUSH_TYPE_BREED:
                message = context.getString(R.string.push_message_breed);
                break;
            case PUSH_TYPE_SNACKCART_EXPIRED:
                message = context.getString(R.string.push_message_snackcart_expired);
                break;
            case PUSH_TYPE_UPGRADE_DONE:
                message = context.getString(R.string.push_message_upgrade_done);
                break;
            case PUSH_TYPE_SNACKCART_RESTORE_DONE:
                message = context.getString(R.string.push_message_snackcart_restore_done);
                break;
            case PUSH_TYPE_BED_CLEAR_DONE:
                message = context.getString(R.string.push_message_bed_clear_done);
                break;
            case PUSH_TYPE_KITTEN_FEED:
                message = context.getString(R.string.push_message_kitten_feed);
                break;
            case PUSH_TYPE_HELP_FRIEND_CAT:
                message = context.getString(R.string.push_message_help_friend_cat);
                break;
            case PUSH_TYPE_RUNAWAY_CAT:
                message = context.getString(R.string.push_message_runaway_cat);
                break;
            case PUSH_TYPE_HIRED_COUNTER_DONE:
                message = context.getString(R.string.push_message_hired_counter_done);
                break;
            case PUSH_TYPE_FRIEND_MESSAGE:
                message = context.getString(R.string.push_message_friend_message);
                break;
            case PUSH_TYPE_ROAD_CAT_BOWL_CLEAR_DONE:
                message = context.getString(R.string.push_message_road_cat_bowl_clear_done);
                break;
            case PUSH_TYPE_TREAT_TRUCK_ARRIVE:
                message = context.getString(R.string.push_message_treat_truck_arrive);
                break;
            case PUSH_TYPE_TREAT_TRUCK_HELP:
                message = context.getString(R.string.push_message_treat_truck_help);
                break;
            case PUSH_TYPE_TREAT_TRUCK_DONE:
                message = context.getString(R.string.push_message_treat_truck_done);
                break;


        }
        return message;
    }
}
