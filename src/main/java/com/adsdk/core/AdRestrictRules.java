package com.adsdk.core;

/**
 * Applies ad restriction rules parsed from the remote or stored JSON.
 */
public class AdRestrictRules {

    public static void apply(Object rules) {
        AdLog.logDebug("AdRestrict rules : " + rules);
    }
}
