package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class BidResponsed {
    /** The notices sent, in order: "win:<unitId>" or "loss:<unitId>:<code>". */
    public static final List<String> NOTICES = new CopyOnWriteArrayList<>();
    private final String unitId;
    private final String price;
    private final String bidToken;

    BidResponsed(String unitId, String price, String bidToken) {
        this.unitId = unitId;
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public void sendWinNotice(Context context) {
        NOTICES.add("win:" + unitId);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        NOTICES.add("loss:" + unitId + ":" + code.getCurrentCode());
    }
}
