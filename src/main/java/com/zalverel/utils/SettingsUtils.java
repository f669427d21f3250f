package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.android.R;
import com.zalverel.application.BaseApplication;

/**
 * The app's settings and the plugin URLs built from them.
 */
public class SettingsUtils {

    public static SharedPreferences getSettingsPreference(Context context) {
        return context.getSharedPreferences("ZalverelSettings", Context.MODE_PRIVATE);
    }

    public static String getRootUrl() {
        return BaseApplication.getContext().getString(R.string.root_url);
    }

    /**
     * The URL given to the splash as plugin_url when there is one, else the root URL's plugin path.
     */
    public static String getPluginsUrl() {
        String pluginUrl = getSettingsPreference(BaseApplication.getContext()).getString("appetizer_url", "");
        if (pluginUrl.length() > 0) {
            return pluginUrl;
        }
        return getRootUrl() + "/zalverel";
    }

    public static String getPostsUrl() {
        return getPluginsUrl() + "/posts";
    }

    public static String getCategoriesUrl() {
        return getPluginsUrl() + "/categories";
    }

    public static String getFullArticleUrl() {
        return getPluginsUrl() + "/article";
    }

    /**
     * Ends where the post id belongs.
     */
    public static String getCommentsUrl() {
        return getPluginsUrl() + "/comments?post_id=";
    }

    public static String getAddCommentUrl() {
        return getPluginsUrl() + "/comment";
    }
}
