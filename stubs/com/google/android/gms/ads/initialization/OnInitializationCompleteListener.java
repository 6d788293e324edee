// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here: the start listener.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
