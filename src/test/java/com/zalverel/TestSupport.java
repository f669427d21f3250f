package com.zalverel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's main looper run while its background tasks work, and the
 * subscription that lies behind the login.
 */
public class TestSupport {

    public static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("The app did not get there");
    }

    /**
     * Stores a subscription as a successful login does; the stub site refuses every login.
     */
    public static void storeSubscription() {
        MySharedPreferences preferences = new MySharedPreferences(BaseApplication.getContext());
        preferences.setSubscriptionUsername("reader");
        preferences.setSubscriptionPassword("secret");
        BaseApplication.getInstance().subscriptionUsername = "reader";
        BaseApplication.getInstance().subscriptionPassword = "secret";
    }

    /**
     * Points the app at the site, as the splash does with its plugin_url.
     */
    public static void useSite(String pluginUrl) {
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putString("appetizer_url", pluginUrl).apply();
    }
}
