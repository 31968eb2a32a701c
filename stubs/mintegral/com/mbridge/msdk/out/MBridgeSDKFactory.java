package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
