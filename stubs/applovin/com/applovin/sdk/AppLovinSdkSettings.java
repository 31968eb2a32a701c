package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean verboseLogging;
    private boolean muted;
    private String userIdentifier;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
