package com.adjust.sdk;

/* Stand-in for the Adjust SDK (its AAR is not used here): only the members the project calls. */
public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
