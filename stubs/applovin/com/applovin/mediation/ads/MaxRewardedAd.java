package com.applovin.mediation.ads;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class MaxRewardedAd {
}
