// Stand-in for the Crashlytics crash-reporting kit: it logs what it is given and sends nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException: " + throwable);
    }
}
