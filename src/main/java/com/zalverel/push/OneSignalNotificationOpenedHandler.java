/*
 * Handles a tapped OneSignal notification. It pulls a post id and url from the notification's
 * additional data, records the open with EventsTracker and passes both values to registered
 * listeners. The id, url and listener list are static, so the last open's values stay readable
 * through the getters until the reset methods put back -1 and null, and listeners stay registered
 * until removed.
 */
package com.zalverel.push;

import com.zalverel.tools.EventsTracker;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    public interface OpenedFromPushListener {
        void onOpenedFromPush(int postId, String postUrl);
    }

    private static String TAG = OneSignalNotificationOpenedHandler.class.getSimpleName();
    /**
     * -1 means no post id; it becomes 0 when additionalData has a url but no post_id.
     */
    private static int onesignal_post_id;
    private static String onesignal_post_url;
    private static List<OpenedFromPushListener> listeners = new ArrayList<OpenedFromPushListener>();

    static {
        postIdToDefaultValue();
        postUrlToDefaultValue();
    }

    public static void postIdToDefaultValue() {
        onesignal_post_id = -1;
    }

    public static void postUrlToDefaultValue() {
        onesignal_post_url = null;
    }

    public static int getOnesignal_post_id() {
        return onesignal_post_id;
    }

    public static String getOnesignal_post_url() {
        return onesignal_post_url;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        // Walks notification, then payload, then additionalData in the JSON form of the open
        // result.
        JSONObject pushInfo = result.toJSONObject();
        JSONObject notification_info = pushInfo.optJSONObject("notification");
        JSONObject payload = notification_info.optJSONObject("payload");
        JSONObject additionalData = payload.optJSONObject("additionalData");

        // With no additionalData, or neither a post_id nor a url in it, an untargeted open is
        // tracked and listeners are not called.
        if (additionalData == null || (additionalData.optInt("post_id", -1) <= -1
                && additionalData.optString("url").isEmpty())) {
            EventsTracker.getTracker().trackPushNotificationOpened(null, null);
            return;
        }

        // Unlike the check above, optInt here defaults to 0. A push carrying only a url therefore
        // stores post id 0, which skips the id tracking call, and listeners receive 0 with that
        // url.
        if (additionalData.optInt("post_id") > -1) {
            onesignal_post_id = additionalData.optInt("post_id");
            if (onesignal_post_id != 0) {
                EventsTracker.getTracker().trackPushNotificationOpened(onesignal_post_id, null);
            }
        }

        // optString returns an empty string for a missing key, so a push carrying only post_id
        // stores an empty url here, not null, and tracks no url.
        if (additionalData.optString("url") != null) {
            onesignal_post_url = additionalData.optString("url");
            if (!onesignal_post_url.isEmpty()) {
                EventsTracker.getTracker().trackPushNotificationOpened(null, onesignal_post_url);
            }
        }

        // Every registered listener is called with the id and url just stored in the static
        // fields.
        for (OpenedFromPushListener listener : listeners) {
            listener.onOpenedFromPush(onesignal_post_id, onesignal_post_url);
        }

    }

    /**
     * The list is static, so a listener stays registered until removeListener, which matches it by
     * equals.
     */
    public static void addListener(OpenedFromPushListener openedFromPushListener) {
        listeners.add(openedFromPushListener);
    }

    public static void removeListener(OpenedFromPushListener openedFromPushListener) {
        listeners.remove(openedFromPushListener);
    }
}
