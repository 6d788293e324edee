/*
 * Wraps AppLovin MAX as the fallback ad source, with one interstitial and one rewarded ad created
 * after the SDK finishes initializing. It keeps no loading flag: each ad object reloads itself
 * from its listener after a failure, a hide or a display error, and the has- methods just ask
 * isReady. Load failures retry with exponential backoff, and reward results reach Unity through
 * UtilsForUnity.
 */
package com.lorsavan.unityplugin;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

public class ApplovinUtils {
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    /**
     * Counts consecutive load failures per format; each is reset to zero on a successful load and
     * used as the backoff exponent.
     */
    private int screenADretryAttempt = 0;
    private int rewardADretryAttempt = 0;
    /**
     * Reset by showRewardAd, set in onUserRewarded, and reported to Unity when the rewarded ad is
     * hidden or fails to display.
     */
    private boolean isRewardSuccess = false;

    private static ApplovinUtils instance;
    public static ApplovinUtils getInstance()
    {
        if(instance == null)
        {
            instance = new ApplovinUtils();
        }
        return instance;
    }

    /**
     * Both ad objects stay null until this callback runs. Until then the has- methods return false
     * and the show methods take their no-ad paths.
     */
    public void initSDK(final String screenADID, final String rewardADID)
    {
        AppLovinSdk.getInstance( UnityPlayer.currentActivity ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( UnityPlayer.currentActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                createAndLoadScreenAD(screenADID);
                createAndLoadRewardAD(rewardADID);
            }
        });
    }

    private void createAndLoadScreenAD(String adUnitId )
    {
        interstitialAd = new MaxInterstitialAd( adUnitId, UnityPlayer.currentActivity );
        interstitialAd.setListener( new MaxAdListener()
        {
            @Override
            public void onAdLoaded(final MaxAd ad )
            {
                screenADretryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error )
            {
                screenADretryAttempt++;
                // The delay doubles per failure, capped at 2^6 seconds. Example: the first failure
                // waits 2000 ms, the third 8000 ms, and the sixth and later 64000 ms each.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, screenADretryAttempt ) ) );

                // The no-argument Handler binds to the looper of the thread running this callback,
                // so the delayed retry runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                UtilsForUnity.HideLoaddingDialog();
            }

            // A failed display or a hide uses up the ad, so a new one is requested at once, with
            // no backoff.
            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
            {
                interstitialAd.loadAd();
                UtilsForUnity.HideLoaddingDialog();
            }

            @Override
            public void onAdHidden(final MaxAd ad )
            {
                interstitialAd.loadAd();
                UtilsForUnity.HideLoaddingDialog();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {}
        } );

        interstitialAd.loadAd();
    }

    private void createAndLoadRewardAD(String adUnitId)
    {
        rewardedAd = MaxRewardedAd.getInstance( adUnitId, UnityPlayer.currentActivity );
        rewardedAd.setListener( new MaxRewardedAdListener()
        {
            @Override
            public void onRewardedVideoStarted(final MaxAd ad ) {
                UtilsForUnity.HideLoaddingDialog();
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad ) {
                UtilsForUnity.HideLoaddingDialog();
            }

            // The reward is announced to Unity at once; the closing callbacks then report the flag
            // through OnWaittingTaskFinished.
            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward )
            {
                isRewardSuccess = true;
                UtilsForUnity.RewardVideoComplete();
            }

            @Override
            public void onAdLoaded(final MaxAd ad )
            {
                rewardADretryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error )
            {
                rewardADretryAttempt++;
                // Same backoff as the interstitial: 2, 4, 8, 16 and 32 seconds, then 64 seconds
                // for each later retry.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, rewardADretryAttempt ) ) );

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                UtilsForUnity.HideLoaddingDialog();
            }

            // Unity hears the outcome before the reload starts; the flag is true here only if
            // onUserRewarded already fired for this show.
            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error )
            {
                UtilsForUnity.HideLoaddingDialog();
                UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);

                rewardedAd.loadAd();
            }

            @Override
            public void onAdHidden(final MaxAd ad )
            {
                UtilsForUnity.HideLoaddingDialog();
                UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);

                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad ) {}
        } );

        rewardedAd.loadAd();
    }

    /**
     * Returns false before SDK initialization, and also while a load or a backoff retry is still
     * pending.
     */
    public boolean hasScreenAd()
    {
        if(interstitialAd == null)
            return false;

        return interstitialAd.isReady();
    }

    public void showScreenAd()
    {
        if(interstitialAd == null || !interstitialAd.isReady())
        {
            UtilsForUnity.HideLoaddingDialog();
            return;
        }
        interstitialAd.showAd();
    }

    public boolean hasRewardAd()
    {
        if(rewardedAd == null)
            return false;
        return rewardedAd.isReady();
    }

    /**
     * The flag is reset first, so the no-ad branch reports false, as does a close with no reward.
     */
    public void showRewardAd()
    {
        isRewardSuccess = false;
        if(rewardedAd == null || !rewardedAd.isReady())
        {
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
            return;
        }
        rewardedAd.showAd();
    }
}
