// Stand-in for the AppLovin MAX SDK, which is not served here: the reward a user earned.
package com.applovin.mediation;

public class MaxReward {
}
