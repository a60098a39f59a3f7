// Stand-in for IGAWorks' IgawAdbrix: keeps, in order, the first-time-experience, retention and buy events it gets.
package com.igaworks.adbrix;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawAdbrix
{
    static final String TAG = "IgawAdbrix";

    public static final String KIND_FIRST_TIME_EXPERIENCE = "firstTimeExperience";
    public static final String KIND_RETENTION = "retention";
    public static final String KIND_BUY = "buy";

    /** One event: its kind (KIND_*), name, and parameter (null when none was given). */
    public static final class Event
    {
        public final String kind;
        public final String name;
        public final String parameter;

        Event(String kind, String name, String parameter)
        {
            this.kind = kind;
            this.name = name;
            this.parameter = parameter;
        }

        @Override
        public String toString()
        {
            return kind + "(" + name + (parameter == null ? "" : ", " + parameter) + ")";
        }
    }

    private static final List<Event> EVENTS = new ArrayList<Event>();

    public static void firstTimeExperience(String eventName)
    {
        record(KIND_FIRST_TIME_EXPERIENCE, eventName, null);
    }

    public static void firstTimeExperience(String eventName, String eventParameter)
    {
        record(KIND_FIRST_TIME_EXPERIENCE, eventName, eventParameter);
    }

    public static void retention(String eventName)
    {
        record(KIND_RETENTION, eventName, null);
    }

    public static void retention(String eventName, String eventParameter)
    {
        record(KIND_RETENTION, eventName, eventParameter);
    }

    public static void buy(String eventName)
    {
        record(KIND_BUY, eventName, null);
    }

    public static void buy(String eventName, String eventParameter)
    {
        record(KIND_BUY, eventName, eventParameter);
    }

    /** The events kept so far, oldest first (a copy). */
    public static List<Event> getEvents()
    {
        synchronized (EVENTS)
        {
            return Collections.unmodifiableList(new ArrayList<Event>(EVENTS));
        }
    }

    /** For tests only: forgets the kept events. */
    public static void clearEventsForTest()
    {
        synchronized (EVENTS)
        {
            EVENTS.clear();
        }
    }

    /** An event without a name is rejected (logged, not kept). */
    private static void record(String kind, String name, String parameter)
    {
        if (name == null || name.trim().isEmpty())
        {
            Log.w(TAG, kind + ": event without a name; dropped");
            return;
        }
        Event event = new Event(kind, name, parameter);
        synchronized (EVENTS)
        {
            EVENTS.add(event);
        }
        Log.d(TAG, "event " + event);
    }
}
