/*
 * Loads the URL from the welcome_screen_url extra into a web view and waits for the confirm
 * button. Pressing it records the confirmation in the preferences and closes the screen.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalverel.android.R;
import com.zalverel.tools.MySharedPreferences;

/**
 * Shows the site's welcome screen until it is confirmed.
 */
public class WelcomeScreenActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen);

        WebView webView = findViewById(R.id.welcome_webview);
        webView.loadUrl(getIntent().getStringExtra("welcome_screen_url"));

        findViewById(R.id.welcome_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the flag that getPreferenceWelcomeScreenConfirmPressed reads back; it is
                // false until this runs.
                new MySharedPreferences(getApplicationContext()).setPreferenceWelcomeScreenConfirmPressed(true);
                finish();
            }
        });
    }
}
