package com.fyber.fairbid.ads;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls. */
public interface FairBidListener {
    void mediationFailedToStart(String errorMessage, int errorCode);

    void mediationStarted();

    void onNetworkStarted(MediatedNetwork network);

    void onNetworkFailedToStart(MediatedNetwork network, String errorMessage);
}
