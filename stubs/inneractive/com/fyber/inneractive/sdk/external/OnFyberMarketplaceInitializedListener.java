package com.fyber.inneractive.sdk.external;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus { SUCCESSFULLY, FAILED }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
