// Stand-in for the ad network's interstitial ads: it logs each request and shows no ad.
package com.zalverel.tools.ads.interstitial;

import android.util.Log;

public class InterstitialAdsController {

    private static final InterstitialAdsController instance = new InterstitialAdsController();

    public static InterstitialAdsController getInstance() {
        return instance;
    }

    public void loadInterstitial() {
        Log.i("InterstitialAds", "loadInterstitial");
    }
}
