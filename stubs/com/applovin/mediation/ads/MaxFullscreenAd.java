// Stand-in for the AppLovin MAX SDK, which is not served here: what interstitial and rewarded ads share.
// A load succeeds for any non-empty ad unit id and makes the ad ready; showing a ready ad opens its
// screen, as a user watching it to the end and closing it, and it is not ready again until the next load.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Intent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class MaxFullscreenAd implements MaxAd {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once, where the real SDK calls back after loading.
     */
    public void loadAd() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdLoadFailed(adUnitId, new MaxError());
        } else {
            ready = true;
            listener.onAdLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * All callbacks fire before this returns. The real SDK fires them as the user watches and
     * closes the ad.
     */
    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        activity.startActivity(new Intent("com.applovin.SHOW_AD").putExtra("adUnitId", adUnitId));
        listener.onAdDisplayed(this);
        if (listener instanceof MaxRewardedAdListener) {
            MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
            rewardedListener.onRewardedVideoStarted(this);
            rewardedListener.onRewardedVideoCompleted(this);
            rewardedListener.onUserRewarded(this, new MaxReward());
        }
        listener.onAdHidden(this);
    }
}
