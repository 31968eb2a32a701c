package com.mbridge.msdk.mbbid.out;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class BidLossCode {
    private final int code;

    private BidLossCode(int code) {
        this.code = code;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode(102);
    }

    public int getCurrentCode() {
        return code;
    }
}
