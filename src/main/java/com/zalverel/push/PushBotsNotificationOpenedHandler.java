/*
 * Receives Pushbots broadcasts and handles the notification-open action. It reports the open to
 * Pushbots, records it with EventsTracker and passes the post id and url to its own static
 * listener list. It reuses the listener interface declared in OneSignalNotificationOpenedHandler
 * but keeps a separate list, so a listener must register with both handlers to hear opens from
 * both providers.
 */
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

public class PushBotsNotificationOpenedHandler extends BroadcastReceiver {

    private static List<OneSignalNotificationOpenedHandler.OpenedFromPushListener> listeners = new ArrayList<OneSignalNotificationOpenedHandler.OpenedFromPushListener>();
    private String TAG = "PB3";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "received" + action);
        // Other actions are only logged.
        if (action.equals("com.pushbots.MSG_OPEN")) {
            Bundle extras = intent.getExtras();
            Bundle data = extras.getBundle("com.pushbots.MSG_OPEN");

            //Push open stats Goes here
            Pushbots.PushNotificationOpened(context, data);
            // These defaults, 0 and null, are what listeners receive when the push carries no id
            // or no url.
            int postId = 0;
            String postUrl = null;
            // Without a data bundle the open is tracked with no target, yet listeners are still
            // called with 0 and null, unlike the OneSignal handler, which returns early.
            if (data != null) {
                if (data.getString("post_id") != null) {
                    // post_id arrives as text; one that is not a decimal integer reads as 0.
                    try {
                        postId = Integer.parseInt(data.getString("post_id"));
                    } catch (NumberFormatException e) {
                        postId = 0;
                    }

                    if (postId != 0) {
                        EventsTracker.getTracker().trackPushNotificationOpened(postId, null);
                    }
                }

                // Any url text, empty included, is tracked and passed to listeners as given.
                if (data.getString("url") != null) {
                    postUrl = data.getString("url");

                    if (postUrl != null) {
                        EventsTracker.getTracker().trackPushNotificationOpened(null, postUrl);
                    }
                }
            } else {
                EventsTracker.getTracker().trackPushNotificationOpened(null, null);
            }

            for (OneSignalNotificationOpenedHandler.OpenedFromPushListener listener : listeners) {
                listener.onOpenedFromPush(postId, postUrl);
            }
        }
    }

    /**
     * Adds to this receiver's own static list, separate from the OneSignal handler's; removal
     * matches by equals.
     */
    public static void addListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener openedFromPushListener) {
        listeners.add(openedFromPushListener);
    }

    public static void removeListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener openedFromPushListener) {
        listeners.remove(openedFromPushListener);
    }
}
