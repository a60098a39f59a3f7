// Stand-in for the Android support library's NotificationCompat: its Builder is the platform's
// Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context, String channelId) {
            // Needs API 26, unlike the support library's builder.
            super(context, channelId);
        }

        public Builder(Context context) {
            super(context);
        }
    }
}
