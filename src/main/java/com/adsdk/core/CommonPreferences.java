/*
 * Process-wide singleton holding a game level and an ad-restriction string, persisted in one
 * private SharedPreferences file. getInstance creates it lazily with double-checked locking on the
 * volatile field. init must come first: it opens the file once and loads the stored level, and
 * until then both setters write nothing because prefs is still null.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CommonPreferences {

    public SharedPreferences prefs;
    public String adRestrict;
    public int gameLevel = 0;
    public boolean initialized;

    public volatile static CommonPreferences instance;

    public static CommonPreferences getInstance() {
        if (instance == null) {
            synchronized (CommonPreferences.class) {
                if (instance == null) {
                    instance = new CommonPreferences();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        prefs = context.getSharedPreferences("PrilaRen_common_key_values", Context.MODE_PRIVATE);
        loadGameLevel();
        initialized = true;
    }

    public void setAdRestrict(String adRestrict) {
        // Empty input or the value already held returns early, so repeated calls do not rewrite
        // the file.
        if (TextUtils.isEmpty(adRestrict) || adRestrict.equals(this.adRestrict)) {
            return;
        }
        if (prefs != null) {
            this.adRestrict = adRestrict;
            prefs.edit().putString("ad_restrict", adRestrict).apply();
        }
    }

    public String getAdRestrict() {
        return adRestrict;
    }

    public void setGameLevel(int level) {
        if (gameLevel == level) {
            return;
        }
        if (prefs != null) {
            this.gameLevel = level;
            prefs.edit().putInt("game_level", level).apply();
        }
    }

    public int getGameLevel() {
        return gameLevel;
    }

    /**
     * Reads prefs without a null check, so it may only run after init has assigned it; an absent
     * key gives level 0.
     */
    public final void loadGameLevel() {
        gameLevel = prefs.getInt("game_level", 0);
    }

}
