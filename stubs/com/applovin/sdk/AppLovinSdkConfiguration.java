// Stand-in for the AppLovin MAX SDK, which is not served here: the configuration handed on when the SDK has started.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
