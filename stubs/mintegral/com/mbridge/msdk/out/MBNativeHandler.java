package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class MBNativeHandler extends NativeServing {
    public MBNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        return properties(placementId, unitId);
    }

    public void load() {
        load(null, false);
    }

    public void release() {
        releaseAd();
    }
}
