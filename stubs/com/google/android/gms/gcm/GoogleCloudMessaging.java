// Stand-in for Google Play services' GoogleCloudMessaging: tells what kind of GCM message a received
// com.google.android.c2dm.intent.RECEIVE Intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    /** Action of the broadcast a GCM message arrives with. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Extra naming the message type; a RECEIVE Intent without it is a plain message. */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private GoogleCloudMessaging() {
    }

    /** Reading message types needs nothing from the context. */
    public static GoogleCloudMessaging getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // This gives a new object on each call, where the library hands back one shared instance.
        return new GoogleCloudMessaging();
    }

    /**
     * The intent's EXTRA_MESSAGE_TYPE, MESSAGE_TYPE_MESSAGE when a RECEIVE Intent has none, and null
     * for an Intent that is not a GCM RECEIVE.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
