package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public interface MaxAppOpenAdapterListener {
    void onAppOpenAdLoaded();

    void onAppOpenAdLoadFailed(MaxAdapterError error);

    void onAppOpenAdDisplayed();

    void onAppOpenAdDisplayFailed(MaxAdapterError error);

    void onAppOpenAdClicked();

    void onAppOpenAdHidden();
}
