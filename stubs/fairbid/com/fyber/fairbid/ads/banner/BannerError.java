package com.fyber.fairbid.ads.banner;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls. */
public class BannerError {
    /** Why a banner request failed. */
    public enum Failure { NOT_STARTED, NO_PLACEMENT, DESTROYED }

    private final Failure failure;
    private final String errorMessage;

    public BannerError(Failure failure, String errorMessage) {
        this.failure = failure;
        this.errorMessage = errorMessage;
    }

    public Failure getFailure() {
        return failure;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
