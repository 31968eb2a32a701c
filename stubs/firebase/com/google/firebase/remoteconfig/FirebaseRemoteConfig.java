package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for Firebase (not served by any registry here): only the members the project calls. */
/* Holds the values the app sets; fetches nothing. */
public class FirebaseRemoteConfig {
    /** Source of a key that holds no value. */
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces all values. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        values.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = values.get(key);
        return new FirebaseRemoteConfigValue() {
            @Override
            public String asString() {
                return value == null ? "" : value;
            }

            @Override
            public long asLong() {
                try {
                    return value == null ? 0 : Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("not a long: " + value, e);
                }
            }

            @Override
            public double asDouble() {
                try {
                    return value == null ? 0 : Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("not a double: " + value, e);
                }
            }

            @Override
            public boolean asBoolean() {
                if (value == null || value.equals("false") || value.equals("0")) {
                    return false;
                }
                if (value.equals("true") || value.equals("1")) {
                    return true;
                }
                throw new IllegalArgumentException("not a boolean: " + value);
            }

            @Override
            public int getSource() {
                return value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_DEFAULT;
            }
        };
    }
}
