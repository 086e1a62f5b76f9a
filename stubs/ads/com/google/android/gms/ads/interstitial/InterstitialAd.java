// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): no ad network is reached.
// No interstitial is ever loaded, so the callback is not called.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
    }

    /**
     * Does nothing here; the SDK shows the full-screen ad.
     */
    public void show(Activity activity) {
    }
}
