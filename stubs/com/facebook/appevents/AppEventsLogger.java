// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): keeps the app events it is given.
package com.facebook.appevents;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static final String EVENT_ACTIVATE_APP = "activateApp";

    private static final List<String> events = new ArrayList<String>();

    private AppEventsLogger() {
    }

    /**
     * Records "activateApp:<package name>"; a null application is refused.
     */
    public static synchronized void activateApp(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application must not be null");
        }
        events.add(EVENT_ACTIVATE_APP + ":" + application.getPackageName());
    }

    /**
     * A copy of the events recorded so far, oldest first.
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
