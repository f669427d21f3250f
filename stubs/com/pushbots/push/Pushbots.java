// Stand-in for the Pushbots push notification service: it logs each call and sends nothing.
package com.pushbots.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;

public class Pushbots {

    private static final String TAG = "Pushbots";
    private static final Pushbots instance = new Pushbots();

    public static Pushbots sharedInstance() {
        return instance;
    }

    public void setCustomHandler(Class<?> handler) {
        Log.i(TAG, "setCustomHandler " + handler.getName());
    }

    public void registerForRemoteNotifications() {
        Log.i(TAG, "registerForRemoteNotifications");
    }

    public void toggleNotifications(boolean enabled) {
        Log.i(TAG, "toggleNotifications " + enabled);
    }

    public static void tag(String tag) {
        Log.i(TAG, "tag " + tag);
    }

    public static void tag(JSONArray tags) {
        Log.i(TAG, "tag " + tags);
    }

    public static void untag(String tag) {
        Log.i(TAG, "untag " + tag);
    }

    public static void untag(JSONArray tags) {
        Log.i(TAG, "untag " + tags);
    }

    public static void PushNotificationOpened(Context context, Bundle data) {
        Log.i(TAG, "PushNotificationOpened " + data);
    }
}
