// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): no ad network is reached.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
