package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class MBBidNativeHandler extends NativeServing {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        return properties(placementId, unitId);
    }

    public void bidLoad(String token) {
        load(token, true);
    }

    public void bidRelease() {
        releaseAd();
    }
}
