/*
 * Wraps a private preferences file with typed getters and setters for the push tag choice, the
 * stored subscription and the welcome-screen confirmation. Every setter calls apply(), which makes
 * the change in memory at once and writes it to disk in the background, so a read right after a
 * set sees the new value.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices, kept in the "ZalverelPreferences" file that Device also reads.
 */
public class MySharedPreferences {

    private static final String PREFERENCES_ALL = "all";
    private static final String SUBSCRIPTION_USERNAME = "subscription_username";
    private static final String SUBSCRIPTION_PASSWORD = "subscription_password";
    private static final String WELCOME_SCREEN_CONFIRM_PRESSED = "welcome_screen_confirm_pressed";

    private SharedPreferences settings;

    public MySharedPreferences(Context context) {
        settings = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Whether pushes come through the "all" tag, true until the user picks tags.
     */
    public boolean getPreferencesAll() {
        return settings.getBoolean(PREFERENCES_ALL, true);
    }

    public String getSubscriptionUsername() {
        // A null default means that no subscription is stored. Passing null to the setter removes
        // the key, so reads return null again.
        return settings.getString(SUBSCRIPTION_USERNAME, null);
    }

    public void setSubscriptionUsername(String username) {
        settings.edit().putString(SUBSCRIPTION_USERNAME, username).apply();
    }

    public String getSubscriptionPassword() {
        return settings.getString(SUBSCRIPTION_PASSWORD, null);
    }

    public void setSubscriptionPassword(String password) {
        // Stored as plain text in the preferences file, next to the username.
        settings.edit().putString(SUBSCRIPTION_PASSWORD, password).apply();
    }

    public boolean getPreferenceWelcomeScreenConfirmPressed() {
        // Defaults to false, so the welcome screen counts as unconfirmed until the button is
        // pressed.
        return settings.getBoolean(WELCOME_SCREEN_CONFIRM_PRESSED, false);
    }

    public void setPreferenceWelcomeScreenConfirmPressed(boolean pressed) {
        settings.edit().putBoolean(WELCOME_SCREEN_CONFIRM_PRESSED, pressed).apply();
    }
}
