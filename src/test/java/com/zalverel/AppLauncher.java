/*
 * Starts the stub site and launches the splash with that site's plugin URL. It then runs the main
 * looper until the splash is finishing or twenty rounds have passed, and prints one of two things:
 * the fields and buttons of the login dialog, if one is showing, or the short class names of every
 * activity the splash started.
 */
package com.zalverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.android.R;
import com.zalverel.stubsite.StubSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric against the stub site and prints what it shows. Run it with the
 * README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubSite site = new StubSite(0);
        // The splash stores plugin_url as the app's plugin URL, so getPluginsUrl and every request
        // built on it point at the stub site.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("plugin_url", site.getPluginUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Each round sleeps 50 ms and then drains the main looper, so the cap of 20 rounds gives
        // the splash about one second of sleeps. The loop stops as soon as the splash finishes.
        for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
            TestSupport.idle();
        }

        System.out.println("=== The app shows ===");
        // A dialog is printed only while it is still showing; a dismissed one falls through to the
        // list of started activities.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\"");
            // These lookups expect the login layout. A view it lacks gives null, and the cast's
            // getText call then throws.
            System.out.println("  username: [" + ((TextView) dialog.findViewById(R.id.login_username)).getText() + "]");
            System.out.println("  password: [" + ((TextView) dialog.findViewById(R.id.login_password)).getText() + "]");
            System.out.println("  [ ] " + ((TextView) dialog.findViewById(R.id.login_show_password_label)).getText());
            System.out.println("  (" + ((TextView) dialog.findViewById(R.id.btn_register)).getText() + ")");
            System.out.println("  (" + ((TextView) dialog.findViewById(R.id.btn_forgetpassword)).getText() + ")");
            System.out.println("  (" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ")");
        } else {
            Intent next;
            // getNextStartedActivity removes and returns the most recently started intent and
            // gives null once none are left, so the names print newest first.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("Started " + next.getComponent().getShortClassName());
            }
        }
        site.stop();
    }
}
