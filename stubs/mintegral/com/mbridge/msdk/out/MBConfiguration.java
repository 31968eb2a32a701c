package com.mbridge.msdk.out;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
public class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.9.91";
}
