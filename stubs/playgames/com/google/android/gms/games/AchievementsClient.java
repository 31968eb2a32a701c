package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the Play Games achievements client: unlocked achievement ids are kept in the app's
 * private preferences, and the achievements screen's intent lists them (extra "unlocked").
 */
public final class AchievementsClient {
    private final SharedPreferences prefs;

    AchievementsClient(Context context) {
        prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        intent.putStringArrayListExtra("unlocked", new ArrayList<>(new TreeSet<>(unlocked())));
        return Tasks.forResult(intent);
    }

    public void unlock(String id) {
        Set<String> ids = new HashSet<>(unlocked());
        ids.add(id);
        prefs.edit().putStringSet("unlocked", ids).apply();
    }

    private Set<String> unlocked() {
        return prefs.getStringSet("unlocked", new HashSet<>());
    }
}
