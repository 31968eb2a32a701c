package com.google.android.gms.ads.rewarded;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface RewardItem {
    int getAmount();

    String getType();
}
