/*
 * Wraps Google Mobile Ads for a Unity host: one banner, one cached interstitial and one cached
 * rewarded ad, all tied to UnityPlayer.currentActivity. initSDK stores the three ad unit IDs and,
 * once the SDK reports ready, builds the banner and starts the first interstitial and rewarded
 * loads on the UI thread. Each full-screen format keeps a cached ad plus a loading flag. The has-
 * methods report the cache and start a load when idle, and the show- methods attach a content
 * callback and display the ad. The dismiss or failure callbacks clear the cache and request the
 * next ad, while results go back to Unity through UtilsForUnity calls.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

public class AdmobUtils {
    private String bannerADID;
    private String screenADID;
    private String rewardADID;

    /**
     * Created on the first getInstance call; all ad state below lives on this one object, which
     * AllADUtils and every ad callback share.
     */
    private static AdmobUtils instance;
    public static AdmobUtils getInstance()
    {
        if(instance == null)
        {
            instance = new AdmobUtils();
        }
        return instance;
    }

    /**
     * The IDs are stored before MobileAds.initialize because the completion listener reads them
     * when it builds and loads the ads.
     */
    public void initSDK(String bannerADID, String screenADID, String rewardADID)
    {
        this.bannerADID = bannerADID;
        this.screenADID = screenADID;
        this.rewardADID = rewardADID;

        MobileAds.initialize(UnityPlayer.currentActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The setup calls are posted to the UI thread because InitBannerAD adds views to
                // the activity, and Android permits view changes only on that thread.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InitBannerAD();
                        loadScreenAd();
                        loadRewardedAd();
                    }
                });
            }
        });
    }

    /**
     * Holds the interstitial from a successful load until it is shown, and null means none is
     * ready. isScreenADLoading keeps a second request from starting while one is in flight.
     */
    private InterstitialAd screenAd = null;
    private boolean isScreenADLoading = false;
    /**
     * When nothing is cached and no load is pending, a false result also starts a request.
     * Example: after a failed load the ad is null and the flag false, so this returns false and
     * starts a request; a call after onAdLoaded returns true.
     */
    public boolean hasScreenAd()
    {
        if(screenAd != null)
            return true;

        if(!isScreenADLoading)
            loadScreenAd();

        return  false;
    }

    /**
     * The content callback is attached on every show because each load yields a new ad object.
     * With nothing cached only HideLoaddingDialog runs; choosing another network is left to
     * AllADUtils.
     */
    public void showScreenAd()
    {
        if(screenAd!= null)
        {
            screenAd.setFullScreenContentCallback(screenADContentCallback);
            screenAd.show(UnityPlayer.currentActivity);
        }
        else
        {
            UtilsForUnity.HideLoaddingDialog();
        }
    }

    /**
     * The guard keeps this to one request at a time. Both load callbacks clear the flag, leaving
     * an ad cached on success and none on failure, so the next hasScreenAd call retries.
     */
    private void loadScreenAd()
    {
        if(this.screenAd == null && !isScreenADLoading)
        {
            this.isScreenADLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(UnityPlayer.currentActivity, this.screenADID, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);

                    isScreenADLoading = false;
                    screenAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    isScreenADLoading = false;
                    screenAd = null;
                }
            });
        }
    }

    /**
     * Shared by every interstitial shown. The dismiss and failed-to-show paths drop the used ad so
     * it is never shown twice, then request a replacement on the UI thread.
     */
    private FullScreenContentCallback screenADContentCallback = new FullScreenContentCallback(){
        /** Called when the ad failed to show full screen content. */
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Set the ad reference to null so you don't show the ad a second time.
            screenAd = null;
            isScreenADLoading = false;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                    loadScreenAd();
                }
            });
        }

        /** Called when ad showed the full screen content. */
        @Override
        public void onAdShowedFullScreenContent() {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                }
            });
        }

        /** Called when ad dismissed full screen content. */
        @Override
        public void onAdDismissedFullScreenContent() {
            // Set the ad reference to null so you don't show the ad a second time.
            screenAd = null;
            isScreenADLoading = false;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();

                    loadScreenAd();
                }
            });
        }
    };

    /**
     * Reset at each show, set by the earn listener, and passed to OnWaittingTaskFinished when the
     * rewarded ad closes or fails to show.
     */
    private boolean isRewardSuccess = false;
    private RewardedAd rewardedAd = null;
    private boolean isRewardADLoading = false;
    /**
     * Same cache-or-start-loading pattern as hasScreenAd; AllADUtils runs this on the UI thread
     * and waits for the answer.
     */
    public boolean hasRewardAd()
    {
        if(rewardedAd != null)
            return true;

        if(!isRewardADLoading)
            loadRewardedAd();

        return  false;
    }
    /**
     * Resetting the flag first makes the no-ad branch, and any close without an earned reward,
     * report false. The earn listener calls RewardVideoComplete when the reward is granted, and
     * the closing callback later reports the flag.
     */
    public void showRewardAd()
    {
        isRewardSuccess = false;
        if(rewardedAd!= null)
        {
            rewardedAd.setFullScreenContentCallback(rewardADContentCallback);

            rewardedAd.show(UnityPlayer.currentActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    isRewardSuccess = true;
                    UtilsForUnity.HideLoaddingDialog();
                    UtilsForUnity.RewardVideoComplete();
                }
            });
        }
        else
        {
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
        }
    }

    /**
     * Mirrors loadScreenAd: one request at a time, cached on success, cleared on failure so
     * hasRewardAd can try again.
     */
    private void loadRewardedAd()
    {
        if(rewardedAd == null && !isRewardADLoading)
        {
            this.isRewardADLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(UnityPlayer.currentActivity, this.rewardADID, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd _rewardedAd) {
                    isRewardADLoading = false;
                    rewardedAd = _rewardedAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    isRewardADLoading = false;
                    rewardedAd = null;
                }
            });
        }
    }

    /**
     * Both closing paths report isRewardSuccess to Unity first. They then drop the spent ad and
     * reset the loading flag so that loadRewardedAd passes its guard and fetches a fresh ad.
     */
    private FullScreenContentCallback rewardADContentCallback = new FullScreenContentCallback(){
        /** Called when ad fails to show. */
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                    UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);

                    rewardedAd = null;
                    isRewardADLoading = false;

                    loadRewardedAd();
                }
            });
        }

        /** Called when ad is dismissed. */
        @Override
        public void onAdDismissedFullScreenContent() {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                    UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);

                    rewardedAd = null;
                    isRewardADLoading = false;

                    loadRewardedAd();
                }
            });
        }

        @Override
        public void onAdShowedFullScreenContent() {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                }
            });
        }
    };

    /**
     * Stays null until InitBannerAD runs; the show and hide methods check for that.
     */
    private AdView bannerAdView = null;


    /**
     * Adds a full-screen RelativeLayout over the Unity view to host the banner. It then sizes the
     * banner adaptively, starts its load and hides it until ShowBannerAD is called.
     */
    public void InitBannerAD()
    {
        Activity activity = UnityPlayer.currentActivity;

        RelativeLayout curLayout = new RelativeLayout(activity);
        activity.addContentView(curLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        bannerAdView = new AdView(activity);
        bannerAdView.setAdUnitId(bannerADID);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
        curLayout.addView(bannerAdView, params);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Adaptive sizes take a width in density-independent pixels, so the pixel width is divided
        // by density. Example: 1080 px at density 2.625 gives 411.4, truncated to 411.
        int adWidth = (int) (widthPixels / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(new AdRequest.Builder().build());

        bannerAdView.setVisibility(View.GONE);
    }

    /**
     * Fresh params on each call keep the top and bottom rules from stacking, and the banner spans
     * the full width at the chosen edge of its host layout.
     */
    public void ShowBannerAD(boolean bottom)
    {
        if(bannerAdView != null)
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(bottom)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            else
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            bannerAdView.setLayoutParams(params);
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    public void HideBannerAD()
    {
        if(bannerAdView != null)
            bannerAdView.setVisibility(View.GONE);
    }
}
