package com.fyber.fairbid.ads.mediation;

/* Stand-in for Fyber FairBid (not served by any registry here): a network FairBid mediates. */
public interface MediatedNetwork {
    String getName();
}
