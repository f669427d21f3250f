/*
 * Static helpers that join the network client, the preferences and the database. They handle
 * subscription login and logout, download and read the plugin settings, download the menu and
 * posts into Failible results, store them in their tables, and filter categories by a resource
 * list. Subscription state goes to both the preferences and BaseApplication's fields. An
 * IOException from the network is sent to Crashlytics and turned into false, "" or a failed
 * result. getSettings is the exception: it lets its IOException reach the caller.
 */
package com.zalverel.tools;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalverel.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.DownloadedPosts;
import com.zalverel.object.Post;
import com.zalverel.sqlite.MenuTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunctions {

    private static final String SETTINGS = "settings";

    /**
     * Asks the site for the subscription; when it is accepted, stores it for the next starts and
     * the requests to come.
     */
    public static boolean subscriptionLogin(String username, String password) {
        // The credentials are sent as form fields in the POST body.
        Map<String, String> fields = new HashMap<>();
        fields.put("username", username);
        fields.put("password", password);
        boolean success;
        try {
            // The response must be a JSON object; a missing success key gives false, and
            // unparseable text counts as a failed login.
            String response = new ZalverelAPI().postDataToWordpress(SettingsUtils.getPluginsUrl() + "/login", fields);
            success = new JSONObject(response).optBoolean("success");
        } catch (IOException | JSONException e) {
            Crashlytics.logException(e);
            Log.e("subscriptions", "Login request failed " + e);
            success = false;
        }
        // Only an accepted login is stored; a failed one leaves any earlier subscription in place.
        if (success) {
            storeSubscription(username, password);
        }
        return success;
    }

    public static void subscriptionLogout() {
        // Storing nulls is how logout clears the subscription, both in the preferences and in
        // BaseApplication's fields.
        storeSubscription(null, null);
    }

    /**
     * Writes the preferences and the application fields together, so the running process and later
     * starts agree.
     */
    private static void storeSubscription(String username, String password) {
        MySharedPreferences preferences = new MySharedPreferences(BaseApplication.getContext());
        preferences.setSubscriptionUsername(username);
        preferences.setSubscriptionPassword(password);
        BaseApplication.getInstance().subscriptionUsername = username;
        BaseApplication.getInstance().subscriptionPassword = password;
    }

    public static boolean getSubscriptionsEnable() {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.subscriptions);
    }

    /**
     * Downloads the plugin's settings into the settings preference.
     */
    public static void getSettings(Context context) throws IOException {
        // The raw body is stored unparsed; getWelcomeScreenUrl parses it again on each read.
        String settings = new ZalverelAPI().getRawDataFromWordPress(SettingsUtils.getPluginsUrl() + "/settings", null);
        SettingsUtils.getSettingsPreference(context).edit().putString(SETTINGS, settings).apply();
    }

    /**
     * The downloaded settings' welcome screen, "" when there is none.
     */
    public static String getWelcomeScreenUrl() {
        // The default "{}" makes settings that were never downloaded parse to an empty object,
        // which returns "".
        String settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getString(SETTINGS, "{}");
        try {
            return new JSONObject(settings).optString("welcome_screen_url", "");
        } catch (JSONException e) {
            // Stored text that is not a JSON object also gives "".
            Crashlytics.logException(e);
            return "";
        }
    }

    public static DownloadedCategoryPage getAllForLeftMenu(Context context) {
        try {
            // A fresh CategoryPage is passed in to be filled. On an IOException, an empty page
            // marked failed is returned instead.
            return new ZalverelAPI().getAllCategoriesPages(context, new CategoryPage());
        } catch (IOException e) {
            Crashlytics.logException(e);
            DownloadedCategoryPage failed = new DownloadedCategoryPage(new CategoryPage());
            failed.setFailed(true);
            return failed;
        }
    }

    public static DownloadedPosts downloadPosts(Context context, String categorySlug, Integer offset) {
        // Stays null when the download throws, and that null sets the failed flag below.
        List<Post> posts = null;
        try {
            posts = new ZalverelAPI().getPostsByCategorySlug(categorySlug, offset);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        DownloadedPosts downloadedPosts = new DownloadedPosts(posts);
        // A null list, whether from an exception or returned by the API itself, marks the result
        // as failed.
        downloadedPosts.setFailed(posts == null);
        return downloadedPosts;
    }

    public static void storeCatPageInDb(CategoryPage categoryPage, Context context) {
        MenuTable menuTable = new MenuTable(context);
        menuTable.open();
        // open() must come before replaceMenu, which writes through the connection that open()
        // sets.
        menuTable.replaceMenu(categoryPage);
        menuTable.close();
    }

    /**
     * Replaces the posts stored for that list.
     */
    public static void storePostInDb(Context context, List<Post> posts, String categorySlug) {
        PostsTable postsTable = new PostsTable(context);
        postsTable.open();
        // Deleting first makes the list hold exactly these posts afterwards. A post id repeated
        // within posts is stored once, because of insertPostWithCheck.
        postsTable.deletePosts(categorySlug);
        for (Post post : posts) {
            postsTable.insertPostWithCheck(post, categorySlug);
        }
        postsTable.close();
    }

    public static boolean isCategoryFilterSet(Context context) {
        // An empty category_filter string means that no filter is set.
        return !context.getResources().getString(R.string.category_filter).isEmpty();
    }

    /**
     * Without a filter every category is in it; else the category's slug must be one of the
     * filter's comma-separated slugs.
     */
    public static boolean isCategoryInFilter(Context context, Category category) {
        if (!isCategoryFilterSet(context)) {
            return true;
        }
        String filter = context.getResources().getString(R.string.category_filter);
        // For example, the filter "news, sport ,tech" splits into news, sport and tech, so a
        // category with the slug sport matches. The match is exact and case-sensitive.
        return Arrays.asList(filter.split("\\s*,\\s*")).contains(category.slug);
    }
}
