package com.mbridge.msdk.mbbid.out;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public interface BidListennning {
    void onSuccessed(BidResponsed response);

    void onFailed(String msg);
}
