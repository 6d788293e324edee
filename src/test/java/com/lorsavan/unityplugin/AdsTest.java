/*
 * Drives the plugin's ad calls through UtilsForUnity and checks the AdMob banner view in the
 * window, the privacy dialog and the messages sent to Unity. Full-screen ads show as started
 * activities whose action names the network and whose extra carries the ad unit id. Screen and
 * reward ads come from AdMob first, then AppLovin, then nothing, and each test builds its case by
 * initialising the networks differently.
 */
package com.lorsavan.unityplugin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvora.game.jigsaw.puzzles.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends UnityPluginTest {
    private AdView banner() {
        return find(activity.getWindow().getDecorView(), AdView.class);
    }

    /** The ad unit id of the next full-screen ad that a show opened. */
    private String shownAdUnit(String action) {
        // Consumes the next started activity, so two calls in a row check two separate shows in
        // order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent.getStringExtra("adUnitId");
    }

    @Test
    public void initAllADsStartsBothNetworksWithTheResourceIds() {
        Locale.setDefault(Locale.US);
        UtilsForUnity.InitAllADs();
        // The banner's text starts with its ad unit id, which must be the one from the app's
        // resources.
        assertTrue(banner().toString().startsWith("AdView " + activity.getString(R.string.admob_banner_id)));
        // Initialising loads the banner but leaves it hidden until ShowBannerAD is called.
        assertEquals(View.GONE, banner().getVisibility());
        assertTrue(ApplovinUtils.getInstance().hasScreenAd());
        assertTrue(ApplovinUtils.getInstance().hasRewardAd());
        UtilsForUnity.ShowScreenAD();
        assertEquals(activity.getString(R.string.admob_screen_id), shownAdUnit("com.google.android.gms.ads.SHOW_INTERSTITIAL"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyDialogShowsOnceInEuropeAndOpensThePolicy() {
        Locale.setDefault(Locale.GERMANY);
        UtilsForUnity.InitAllADs();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello!", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the click's posted work finish before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https", policy.getData().getScheme());
        UtilsForUnity.InitAllADs();
        // The second InitAllADs adds no dialog, so the count of all shown dialogs stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noPrivacyDialogOutsideEurope() {
        Locale.setDefault(Locale.US);
        MyUtils.ShowGDPRDialog();
        Locale.setDefault(Locale.FRANCE);
        MyUtils.ShowGDPRDialog();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerShowsAtTheBottomOrTopAndHides() {
        UtilsForUnity.InitAllADs();
        UtilsForUnity.ShowBannerAD(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(View.VISIBLE, banner().getVisibility());
        // A non-zero rule means the rule is set; passing true pins the banner to the bottom edge.
        assertTrue(params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        UtilsForUnity.ShowBannerAD(false);
        params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
        assertTrue(params.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0);
        // Switching to the top also clears the bottom rule, so the two rules never hold together.
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        UtilsForUnity.HideBannerAD();
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void screenAdIsShownAndLoadedAgain() {
        UtilsForUnity.InitAllADs();
        UtilsForUnity.ShowScreenAD();
        // Both shows get an AdMob ad, so a fresh ad is loaded after each show.
        UtilsForUnity.ShowScreenAD();
        String admob = activity.getString(R.string.admob_screen_id);
        assertEquals(admob, shownAdUnit("com.google.android.gms.ads.SHOW_INTERSTITIAL"));
        assertEquals(admob, shownAdUnit("com.google.android.gms.ads.SHOW_INTERSTITIAL"));
        assertTrue(messages().contains(HIDE));
    }

    @Test
    public void screenAdFallsBackToAppLovinThenToNothing() {
        UtilsForUnity.ShowScreenAD();
        // With no network initialised, nothing is started and Unity is only told to hide.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList(HIDE), messages());

        // AdMob gets only the banner name while AppLovin gets both ids, so the screen ad falls
        // through to AppLovin's unit.
        AdmobUtils.getInstance().initSDK("banner", "", "");
        ApplovinUtils.getInstance().initSDK("max-screen", "max-reward");
        UtilsForUnity.ShowScreenAD();
        assertEquals("max-screen", shownAdUnit("com.applovin.SHOW_AD"));
        // AppLovin still has a screen ad right after showing one, so it reloads as well.
        assertTrue(ApplovinUtils.getInstance().hasScreenAd());
    }

    @Test
    public void rewardedVideoRewardsThenFinishes() {
        UtilsForUnity.InitAllADs();
        assertTrue(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        assertEquals(activity.getString(R.string.admob_reward_id), shownAdUnit("com.google.android.gms.ads.SHOW_REWARDED"));
        List<String> sent = messages();
        // The task-finished message with 1 comes last, after the reward message, so Unity hears of
        // the reward before the wait ends.
        assertEquals("OnWaittingTaskFinished(1)", sent.get(sent.size() - 1));
        assertTrue(sent.indexOf("RewardVideoComplete(RewardVideoComplete)") >= 0);
    }

    @Test
    public void rewardComesFromAppLovinWhenAdMobHasNoneAndFailsWithNeither() {
        assertFalse(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        // With neither network ready the reward fails: Unity gets the hide message first, then
        // task-finished with 0.
        assertEquals(Arrays.asList(HIDE, "OnWaittingTaskFinished(0)"), messages());
        clearMessages();

        AdmobUtils.getInstance().initSDK("banner", "", "");
        ApplovinUtils.getInstance().initSDK("max-screen", "max-reward");
        assertTrue(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        assertEquals("max-reward", shownAdUnit("com.applovin.SHOW_AD"));
        List<String> sent = messages();
        assertEquals("OnWaittingTaskFinished(1)", sent.get(sent.size() - 1));
        assertTrue(sent.contains("RewardVideoComplete(RewardVideoComplete)"));
    }

    @Test
    public void appLovinRetriesAFailedLoadWithBackoffCappedAt64Seconds() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A failed AppLovin load is retried after 2 seconds, and the wait doubles each time up to
        // 64 seconds, where it stays.
        ApplovinUtils.getInstance().initSDK("", "");
        List<Long> delays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each delay is the next scheduled task's time minus the current uptime. Idling by
            // that amount runs the retry, which fails again and schedules the next one.
            Duration delay = looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis());
            delays.add(delay.getSeconds());
            looper.idleFor(delay);
        }
        assertEquals(Arrays.asList(2L, 4L, 8L, 16L, 32L, 64L, 64L), delays);
    }
}
