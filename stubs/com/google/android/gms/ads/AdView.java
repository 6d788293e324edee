// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here: a banner view that keeps its ad unit id, size and whether an ad was requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // Only sets a flag, while the real view fetches and shows an ad.
        loaded = true;
    }

    @Override
    public String toString() {
        return "AdView " + adUnitId + " " + adSize + (loaded ? " loaded" : "");
    }
}
