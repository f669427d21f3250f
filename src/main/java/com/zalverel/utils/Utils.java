/*
 * Clears the app's cached state by deleting its SQLite database and wiping the settings
 * preferences, including any stored plugin URL.
 */
package com.zalverel.utils;

import android.content.Context;

import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.DatabaseHelper;

public class Utils {

    /**
     * Drops the cached posts, menu and settings.
     */
    public static void cleanCache() {
        Context context = BaseApplication.getContext();
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        SettingsUtils.getSettingsPreference(context).edit().clear().apply();
    }
}
