// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message built from the extras of the
// MESSAGING_EVENT Intent; its data is every String extra that is not a reserved key.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** Extra naming the sender. */
    public static final String EXTRA_FROM = "from";

    private final Bundle extras;
    private Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    /**
     * The String extras except "from", "message_type", "collapse_key" and keys starting with
     * "google." or "gcm." (unmodifiable).
     */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                if (key.equals(EXTRA_FROM) || key.equals("message_type") || key.equals("collapse_key")
                        || key.startsWith("google.") || key.startsWith("gcm.")) {
                    continue;
                }
                Object value = extras.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }
}
