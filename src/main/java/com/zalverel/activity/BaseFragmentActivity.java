package com.zalverel.activity;

import android.app.Activity;

/**
 * The app's base Activity.
 */
public class BaseFragmentActivity extends Activity {
}
