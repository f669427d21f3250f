/*
 * Keeps the single Application object in a static field, so code without a Context can reach it.
 * At start-up it installs a process-wide cookie manager, copies the stored subscription into
 * public fields and registers the handler for opened OneSignal notifications.
 */
package com.zalverel.application;

import android.app.Application;
import android.content.Context;

import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.tools.MySharedPreferences;
import com.onesignal.OneSignal;

import java.net.CookieHandler;
import java.net.CookieManager;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * The stored subscription, sent with every posts request. Null while none is stored.
     */
    public String subscriptionUsername;
    public String subscriptionPassword;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null and getContext throws a NullPointerException.
        instance = this;

        // ZalverelAPI keeps its cookies in the process-wide handler
        CookieHandler.setDefault(new CookieManager());

        MySharedPreferences preferences = new MySharedPreferences(this);
        // After start-up, storeSubscription in CommonFunctions keeps these fields and the
        // preferences in step.
        subscriptionUsername = preferences.getSubscriptionUsername();
        subscriptionPassword = preferences.getSubscriptionPassword();

        OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler());
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
