package com.zalverel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalverel.tools.EventsTracker;
import com.pushbots.push.Pushbots;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles Pushbots open broadcasts. It shares the OneSignal listener interface but keeps its own
 * list, so a listener must register with each handler.
 */
public class PushBotsNotificationOpenedHandler extends BroadcastReceiver {

    private static List<OneSignalNotificationOpenedHandler.OpenedFromPushListener> listeners = new ArrayList<OneSignalNotificationOpenedHandler.OpenedFromPushListener>();
    private String TAG = "PB3";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "received" + action);
        // Other actions are logged and ignored.
        if (action.equals("com.pushbots.MSG_OPEN")) {
            Bundle extras = intent.getExtras();
            Bundle data = extras.getBundle("com.pushbots.MSG_OPEN");

            //Push open stats Goes here
            Pushbots.PushNotificationOpened(context, data);
            // The defaults here are 0 and null, unlike the -1 used by the OneSignal handler.
            int onesignal_post_id = 0;
            String onesignal_post_url = null;
            if (data != null) {
                if (data.getString("post_id") != null) {
                    // post_id arrives as text; one that is not a decimal integer reads as 0.
                    try {
                        onesignal_post_id = Integer.parseInt(data.getString("post_id"));
                    } catch (NumberFormatException e) {
                        onesignal_post_id = 0;
                    }

                    if (onesignal_post_id != 0) {
                        EventsTracker.getTracker().trackPushNotificationOpened(onesignal_post_id, null);
                    }
                }

                if (data.getString("url") != null) {
                    onesignal_post_url = data.getString("url");

                    if (onesignal_post_url != null) {
                        EventsTracker.getTracker().trackPushNotificationOpened(null, onesignal_post_url);
                    }
                }
            } else {
                EventsTracker.getTracker().trackPushNotificationOpened(null, null);
            }

            // Listeners are called even when data is null, receiving 0 and null.
            for (OneSignalNotificationOpenedHandler.OpenedFromPushListener listener : listeners) {
                listener.onOpenedFromPush(onesignal_post_id, onesignal_post_url);
            }
        }
    }

    public static void addListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener openedFromPushListener) {
        listeners.add(openedFromPushListener);
    }

    public static void removeListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener openedFromPushListener) {
        listeners.remove(openedFromPushListener);
    }
}
