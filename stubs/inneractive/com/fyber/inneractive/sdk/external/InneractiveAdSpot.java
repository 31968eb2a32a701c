package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
/*
 * One ad placement request. A request serves a house ad on the main thread; it fails when the SDK
 * is not started, no spot id is given or the spot is destroyed.
 */
public class InneractiveAdSpot {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InneractiveUnitController controller;
    private RequestListener requestListener;
    private boolean loaded;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController unitController) {
        controller = unitController;
        unitController.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return controller;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        main.post(() -> {
            InneractiveErrorCode error = destroyed ? InneractiveErrorCode.SPOT_DESTROYED
                    : !InneractiveAdManager.wasInitialized() ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                    : request == null || request.spotId == null || request.spotId.isEmpty()
                    ? InneractiveErrorCode.INVALID_INPUT : null;
            Log.i("Inneractive", "request " + (request == null ? null : request.spotId) + ": " + (error == null ? "loaded" : error));
            if (error == null) loaded = true;
            if (requestListener == null) return;
            if (error == null) requestListener.onInneractiveSuccessfulAdRequest(this);
            else requestListener.onInneractiveFailedAdRequest(this, error);
        });
    }

    /** A loaded ad not yet shown or destroyed. */
    public boolean isReady() {
        return loaded && !destroyed;
    }

    void shown() {
        loaded = false;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }
}
