package com.mbridge.msdk.out;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int reqType);

    void onLoadFailed(MBridgeIds ids, String msg, int reqType);

    void isSupportZoomOut(MBridgeIds ids, boolean supported);
}
