package com.adjust.sdk;

/* Stand-in for the Adjust SDK (its AAR is not used here): only the members the project calls. */
public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
