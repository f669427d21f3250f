/*
 * Pushes the user's notification tag choices to two providers, Pushbots and OneSignal, from one
 * eagerly created shared instance. updateTags reads the chosen and unused tag sets from the
 * ZalverelPreferences file and the subscribe-to-all flag from MySharedPreferences. It then sends
 * them first to Pushbots and then to OneSignal. In all mode each provider gets the all tag and has
 * the chosen tags removed; otherwise the chosen tags are added and both all and the unused tags
 * are removed.
 */
package com.zalverel.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;
import com.onesignal.OneSignal;
import com.pushbots.push.Pushbots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton used to update tags in the push notification providers. It also supports subscribing
 * to the "all" tag instead of the individual tags.
 */
public class Device {
    private static Device deviceInstance = new Device();

    private Device() {
    }

    public static Device getInstance() {
        return deviceInstance;
    }

    public void updateTags() {
        SharedPreferences settings = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        MySharedPreferences mySharedPreferences = new MySharedPreferences(BaseApplication.getContext());
        boolean isTagAll = mySharedPreferences.getPreferencesAll();
        // Missing sets come back empty, so a first run sends no individual tags.
        Set<String> tagSet = settings.getStringSet("tags", new HashSet<>());
        Set<String> unusedTagSet = settings.getStringSet("unusedTags", new HashSet<>());

        JSONArray tags = new JSONArray(tagSet);
        JSONArray unusedTags = new JSONArray(unusedTagSet);

        try {
            // Pushbots is updated first, so its changes are already made if building the OneSignal
            // request throws.
            sendTagsToPushbots(tags, unusedTags, isTagAll);
            sendTagsToOneSignal(tagSet, unusedTagSet, isTagAll);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void sendTagsToPushbots(JSONArray tags, JSONArray unusedTags, boolean isTagAll) {
        // In all mode the unused tags are left alone and notifications are switched on whatever
        // the tag count.
        if (isTagAll) {
            Pushbots.sharedInstance().toggleNotifications(true);
            Pushbots.tag("all");
            Pushbots.untag(tags);
        } else {
            Pushbots.tag(tags);
            Pushbots.untag("all");
            Pushbots.untag(unusedTags);
            // With all off and no chosen tags, Pushbots notifications are switched off.
            if (tags.length() > 0)
                Pushbots.sharedInstance().toggleNotifications(true);
            else
                Pushbots.sharedInstance().toggleNotifications(false);
        }
    }

    private void sendTagsToOneSignal(Set<String> tags, Set<String> unusedTags, boolean isTagAll) throws JSONException {
        // All changes go into one map and one sendTags call. The key is the tag name; the value is
        // the tag itself to add it, or an empty string to clear it.
        Map<String, String> updatedTags = new HashMap<>();
        if (isTagAll) {
            toggleOneSignalAllTag(updatedTags, true);
            toggleOneSignalTags(updatedTags, tags, false);
        } else {
            toggleOneSignalTags(updatedTags, tags, true);
            // Unused tags are written after the chosen ones, so a tag found in both sets ends up
            // cleared.
            toggleOneSignalTags(updatedTags, unusedTags, false);
            toggleOneSignalAllTag(updatedTags, false);
        }
        OneSignal.sendTags(new JSONObject(updatedTags));
    }

    private void toggleOneSignalTags(Map<String, String> updatedTags, Set<String> tags, boolean shouldAdd) {
        for (String tag : tags) {
            if (shouldAdd) {
                updatedTags.put(tag, tag);
            } else {
                updatedTags.put(tag, "");
            }
        }
    }

    private void toggleOneSignalAllTag(Map<String, String> updatedTags, boolean shouldAdd) {
        if (shouldAdd) {
            updatedTags.put("all", "all");
        } else {
            updatedTags.put("all", "");
        }
    }
}
