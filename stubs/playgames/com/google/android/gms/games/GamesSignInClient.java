package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Games sign-in client. Sign-in is plain: there is no account screen, a
 * sign-in request succeeds and is remembered in the app's private preferences.
 */
public final class GamesSignInClient {
    private final SharedPreferences prefs;

    GamesSignInClient(Context context) {
        prefs = context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(prefs.getBoolean("signed_in", false)));
    }

    public Task<AuthenticationResult> signIn() {
        prefs.edit().putBoolean("signed_in", true).apply();
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
