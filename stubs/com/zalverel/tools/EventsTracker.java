// Stand-in for the analytics service: it logs each event and sends nothing.
package com.zalverel.tools;

import android.util.Log;

public class EventsTracker {

    private static final String TAG = "EventsTracker";
    private static final EventsTracker tracker = new EventsTracker();

    public static EventsTracker getTracker() {
        return tracker;
    }

    public void activateAnalytics() {
        Log.i(TAG, "activateAnalytics");
    }

    public void trackPushNotificationOpened(Integer postId, String url) {
        Log.i(TAG, "trackPushNotificationOpened " + postId + " " + url);
    }
}
