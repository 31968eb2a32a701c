package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the Adjust SDK (its AAR is not used here): only the members the project calls. */
public class AdjustEvent {
    private final String token;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return token + " " + callbackParameters;
    }
}
