package com.mbridge.msdk.out;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* What the full-screen handlers share: a load from the unit (or a bid token) that makes the ad
   ready, and a show that plays the ad once to its end. */
public abstract class FullScreenServing {
    protected final MBridgeIds ids;
    private boolean ready;
    private boolean muted;

    protected FullScreenServing(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /** Loads; onResult gets null or why the load failed. */
    protected void serve(String token, boolean bidding, java.util.function.Consumer<String> onResult) {
        Serving.post(() -> {
            String error = Serving.check(ids.getPlacementId(), ids.getUnitId(), token, bidding);
            ready = error == null;
            onResult.accept(error);
        });
    }

    protected boolean ready() {
        return ready;
    }

    /** Shows once; onResult gets whether the ad was ready (a shown ad is used up). */
    protected void play(java.util.function.Consumer<Boolean> onResult) {
        boolean canShow = ready;
        ready = false;
        Serving.post(() -> onResult.accept(canShow));
    }

    public void playVideoMute(int mute) {
        muted = mute == 1;
    }

    public void clearVideoCache() {
        ready = false;
    }
}
