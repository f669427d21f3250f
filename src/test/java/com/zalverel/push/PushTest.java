/*
 * Checks push handling by reading back, through Robolectric's ShadowLog, the lines written under
 * the EventsTracker, Pushbots and OneSignal tags. A Pushbots open is sent straight to its
 * receiver. A OneSignal open goes to its handler before a splash and a homepage are run against a
 * stub site, so the pushed post can be seen at the top of the list. Device.updateTags is checked
 * with no saved selection and with one.
 */
package com.zalverel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.onesignal.OSNotificationOpenResult;
import com.zalverel.TestSupport;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.stubsite.StubSite;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Returns only the message text for the tag, in the order it was logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void pushbotsOpenIsTrackedAndMarksTheSplashIntent() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putString("post_id", "102");
        data.putString("url", "http://localhost:8080/2026/10/review-night-train");

        // The bundle sits under the action's name. It carries both post_id and url, so two
        // tracking lines are logged: the id with a null URL, and a null id with the URL.
        new PushBotsNotificationOpenedHandler().onReceive(splash,
                new Intent("com.pushbots.MSG_OPEN").putExtra("com.pushbots.MSG_OPEN", data));

        assertTrue(logs("EventsTracker").contains("trackPushNotificationOpened 102 null"));
        assertTrue(logs("EventsTracker").contains("trackPushNotificationOpened null http://localhost:8080/2026/10/review-night-train"));
        assertTrue(splash.getIntent().getBooleanExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, false));

        // With an empty post_id, the URL is still tracked with a null id.
        data.putString("post_id", "");
        data.putString("url", "http://localhost:8080/2026/11/new-bakery");
        new PushBotsNotificationOpenedHandler().onReceive(splash,
                new Intent("com.pushbots.MSG_OPEN").putExtra("com.pushbots.MSG_OPEN", data));
        assertTrue(logs("EventsTracker").contains("trackPushNotificationOpened null http://localhost:8080/2026/11/new-bakery"));
    }

    /**
     * Opens a OneSignal push, then runs the splash and the homepage it hands the push to.
     */
    private ListAdapter homepageAfterOneSignalOpen(StubSite site, String additionalData) throws Exception {
        // The open is handled before the splash is built, and the homepage that the splash starts
        // later shows the pushed post.
        new OneSignalNotificationOpenedHandler().notificationOpened(new OSNotificationOpenResult(new JSONObject(additionalData)));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent().putExtra("plugin_url", site.getPluginUrl())).setup().get();
        TestSupport.waitUntil(splash::isFinishing);
        Intent homepage;
        // Pops started intents, newest first, until it reaches the homepage, skipping others such
        // as the welcome screen.
        do {
            homepage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!homepage.getComponent().getClassName().equals(HomepageActivity.class.getName()));
        ListView list = Robolectric.buildActivity(HomepageActivity.class, homepage).setup().get().findViewById(R.id.homepage_list);
        // The count is five: the site's four posts plus the pushed post at the head of the list,
        // even though post 102 is already among the four.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 5);
        return list.getAdapter();
    }

    @Test
    public void oneSignalOpenHandsThePostToTheHomepageWhichShowsItFirst() throws Exception {
        StubSite site = new StubSite(0);
        TestSupport.storeSubscription();

        ListAdapter byId = homepageAfterOneSignalOpen(site, "{\"post_id\":102}");
        assertTrue(logs("EventsTracker").contains("trackPushNotificationOpened 102 null"));
        assertTrue(((String) byId.getItem(0)).startsWith("Review: the night train\n"));

        ListAdapter byUrl = homepageAfterOneSignalOpen(site, "{\"url\":\"http://localhost:8080/2026/11/new-bakery\"}");
        assertTrue(((String) byUrl.getItem(0)).startsWith("New bakery on Main Street\n"));
        site.stop();
    }

    @Test
    public void updateTagsSendsTheSelectedTagsOrAll() throws Exception {
        // With no saved selection, Pushbots is tagged all and OneSignal receives all set to all.
        Device.getInstance().updateTags();
        assertTrue(logs("Pushbots").contains("tag all"));
        assertTrue(logs("OneSignal").contains("sendTags {\"all\":\"all\"}"));

        // Clears the log so the next checks see only lines from the second update.
        ShadowLog.clear();
        HashSet<String> tags = new HashSet<>();
        tags.add("news");
        BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("all", false).putStringSet("tags", tags).apply();
        Device.getInstance().updateTags();
        // The exact order of Pushbots calls is checked: tag the selected set, untag all, untag an
        // empty array, then turn notifications on.
        assertEquals("[tag [\"news\"], untag all, untag [], toggleNotifications true]", logs("Pushbots").toString());
        JSONObject sent = new JSONObject(logs("OneSignal").get(0).substring("sendTags ".length()));
        assertEquals("news", sent.getString("news"));
        // OneSignal gets each selected tag with its own name as the value, and all with an empty
        // string.
        assertEquals("", sent.getString("all"));
    }
}
