// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context) {
    }

    /**
     * Never calls the listener here; the SDK calls it once initialization completes.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
