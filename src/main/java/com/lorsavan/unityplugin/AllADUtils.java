/*
 * Decides which ad network serves each request from Unity, trying AdMob first and AppLovin as the
 * fallback. initAds reads the unit IDs from string resources and starts both SDKs. ShowRewardAD
 * relies on HasRewardAD to record in rewardADType which network has a ready ad, while banners go
 * only to AdMob.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;
import android.util.Log;

import com.garvora.game.jigsaw.puzzles.R;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AllADUtils implements LifeCycleListener {

    private static AllADUtils instance;
    /**
     * The first call also registers the instance with LifeCycleEnventsDispatcher, though every
     * lifecycle callback below is empty.
     */
    public static AllADUtils getInstance()
    {
        if(instance == null)
        {
            instance = new AllADUtils();
            LifeCycleEnventsDispatcher.getInstance().addListener(instance);
        }
        return instance;
    }

    private final boolean isShowBannerADs = true;
    /**
     * Written by HasRewardAD: 2 means AdMob, 3 means AppLovin, and -1 means neither had an ad
     * ready.
     */
    private int rewardADType = -1;

    public void initAds()
    {
        AdmobUtils.getInstance().initSDK(MyUtils.getString(R.string.admob_banner_id), MyUtils.getString(R.string.admob_screen_id), MyUtils.getString(R.string.admob_reward_id));

        ApplovinUtils.getInstance().initSDK(MyUtils.getString(R.string.applovin_screen_id), MyUtils.getString(R.string.applovin_reward_id));
    }





    public void ShowScreenAD()
    {
        if(AdmobUtils.getInstance().hasScreenAd())
        {
            AdmobUtils.getInstance().showScreenAd();
        }
        else if(ApplovinUtils.getInstance().hasScreenAd())
        {
            ApplovinUtils.getInstance().showScreenAd();
        }
        else
        {
            UtilsForUnity.HideLoaddingDialog();
        }
    }

    /**
     * HasRewardAD runs again here, so the network is chosen from the caches at show time. Both
     * failure paths report false to Unity so it stops waiting.
     */
    public void ShowRewardAD()
    {
        if(HasRewardAD())
        {
            if(rewardADType == 2)
            {
                AdmobUtils.getInstance().showRewardAd();
            }
            else if(rewardADType == 3)
            {
                ApplovinUtils.getInstance().showRewardAd();
            }
            else
            {
                UtilsForUnity.HideLoaddingDialog();
                UtilsForUnity.OnWaittingTaskFinished(false);
            }
        }
        else
        {
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.OnWaittingTaskFinished(false);
        }
    }

    /**
     * Blocks the calling thread until the UI thread has run the AdMob check. If the caller is
     * already on the UI thread, runOnUiThread runs the task at once, so get returns without
     * waiting.
     */
    public boolean HasRewardAD()
    {
        rewardADType = -1;

        // AdMob must be queried on the UI thread; wait for the result here
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if(AdmobUtils.getInstance().hasRewardAd())
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        };

        FutureTask<Boolean> ft = new FutureTask<Boolean>(callable);
        UnityPlayer.currentActivity.runOnUiThread(ft);

        try
        {
            // The reference comparison works because returning true from the Callable autoboxes to
            // the cached Boolean.TRUE. If get throws, the error is logged and the AppLovin check
            // still runs.
            if (ft.get() == Boolean.TRUE)
            {
                rewardADType = 2;
                return true;
            }
        }
        catch (Exception e)
        {
            Log.e("Error", "Call has thrown an exception",e.getCause());
        }

        if(ApplovinUtils.getInstance().hasRewardAd())
        {
            rewardADType = 3;
            return true;
        }


        return false;
    }


    public void ShowBannerAD(boolean bottom)
    {
        if(isShowBannerADs)
            AdmobUtils.getInstance().ShowBannerAD(bottom);
    }

    public void HideBannerAD()
    {
        if(isShowBannerADs)
            AdmobUtils.getInstance().HideBannerAD();
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
