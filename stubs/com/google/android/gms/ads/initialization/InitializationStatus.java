// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here: the status handed on when the SDK has started.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
