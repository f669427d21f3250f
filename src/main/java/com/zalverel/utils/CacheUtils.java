/*
 * Records timestamps in the settings preferences. refreshCacheTimer stores the current time in
 * milliseconds under the given key, and the settings count as loaded once the settings_update_time
 * key exists.
 */
package com.zalverel.utils;

import com.zalverel.application.BaseApplication;

public class CacheUtils {

    public static void refreshCacheTimer(String key) {
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }

    public static boolean isSettingPreviouslyLoaded() {
        // Checks only that the key is present, not how old the stored time is.
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).contains("settings_update_time");
    }
}
