package com.prilaren.ad.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * The SDK's remote config: the values of the app's Firebase Remote Config, read with the caller's
 * default for keys that Firebase does not hold.
 */
public class OxRemoteConfig {
    private static volatile OxRemoteConfig instance;

    public static OxRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (OxRemoteConfig.class) {
                if (instance == null) {
                    instance = new OxRemoteConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The config of the default Firebase app.
     */
    public RemoteConfig defaultRemoteConfig() {
        return new RemoteConfig(FirebaseRemoteConfig.getInstance());
    }

    /**
     * Typed reads of one Firebase Remote Config. A value that cannot be read as the type asked
     * for throws IllegalArgumentException.
     */
    public static class RemoteConfig {
        private final FirebaseRemoteConfig config;

        RemoteConfig(FirebaseRemoteConfig config) {
            this.config = config;
        }

        /**
         * Null when the key is unset.
         */
        private FirebaseRemoteConfigValue value(String key) {
            FirebaseRemoteConfigValue value = config.getValue(key);
            return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? null : value;
        }

        public boolean getBool(String key, boolean defaultValue) {
            FirebaseRemoteConfigValue value = value(key);
            return value == null ? defaultValue : value.asBoolean();
        }

        public double getDouble(String key, double defaultValue) {
            FirebaseRemoteConfigValue value = value(key);
            return value == null ? defaultValue : value.asDouble();
        }

        public int getInt(String key, int defaultValue) {
            FirebaseRemoteConfigValue value = value(key);
            return value == null ? defaultValue : (int) value.asLong();
        }

        public String getString(String key, String defaultValue) {
            FirebaseRemoteConfigValue value = value(key);
            return value == null ? defaultValue : value.asString();
        }
    }
}
