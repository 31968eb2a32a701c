/*
 * Typed read-through accessors for remote configuration. Each getter asks
 * OxRemoteConfig.getInstance() for its default remote config and reads one value by key, passing
 * the caller's default along. Nothing is cached here, so every call goes back to that shared
 * instance.
 */
package com.prilaren.ad.config

object OxAdConfig {
    /**
     * 从fileconfig中获取Boolean
     */
    fun getBool(key: String, defaultValue: Boolean): Boolean {
        return OxRemoteConfig.getInstance().defaultRemoteConfig().getBool(key, defaultValue);
    }

    /**
     * 从fileconfig中获取Double
     */
    fun getDouble(key: String, defaultValue: Double): Double {
        return OxRemoteConfig.getInstance().defaultRemoteConfig().getDouble(key, defaultValue);
    }

    /**
     * 从fileconfig中获取Int
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return OxRemoteConfig.getInstance().defaultRemoteConfig().getInt(key, defaultValue);
    }

    /**
     * 从fileconfig中获取String
     */
    fun getRemoteString(key: String, defaultValue: String?): String? {
        return OxRemoteConfig.getInstance().defaultRemoteConfig().getString(key, defaultValue);
    }


    /**
     * Makes the same lookup as getRemoteString, so the two return the same value for the same key
     * and default.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return OxRemoteConfig.getInstance().defaultRemoteConfig(
        ).getString(key, defaultValue);
    }
}
