package com.adjust.sdk;

/* Stand-in for the Adjust SDK (its AAR is not used here): only the members the project calls. */
public class AdjustAttribution {
    public String network;
    public String campaign;
}
