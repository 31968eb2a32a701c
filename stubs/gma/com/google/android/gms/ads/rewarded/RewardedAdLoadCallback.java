package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
