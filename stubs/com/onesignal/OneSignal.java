// Stand-in for the OneSignal push notification service: it logs each call and sends nothing.
package com.onesignal;

import android.util.Log;

import org.json.JSONObject;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static void setNotificationOpenedHandler(NotificationOpenedHandler handler) {
        Log.i(TAG, "setNotificationOpenedHandler " + handler.getClass().getName());
    }

    public static void sendTags(JSONObject tags) {
        Log.i(TAG, "sendTags " + tags);
    }
}
