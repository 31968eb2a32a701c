package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games Services v2's entry point. The clients keep their state in the app's
 * private storage: sign-in and unlocked achievements in the "play_games" preferences, saved games
 * as files under files/play_games_snapshots.
 */
public final class PlayGames {
    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(activity);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }
}
