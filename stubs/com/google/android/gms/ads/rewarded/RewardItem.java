// Stand-in for the Google Mobile Ads SDK (AdMob), which is not served here: the reward a user earned.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
