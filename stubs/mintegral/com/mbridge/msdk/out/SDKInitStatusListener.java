package com.mbridge.msdk.out;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMsg);
}
