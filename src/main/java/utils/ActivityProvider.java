package utils;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The activity and context of the Unity game that hosts the Unity bridge (OxUnityAdManager).
 */
public final class ActivityProvider {

    private ActivityProvider() {
    }

    /** The activity the Unity game runs in, or null while Unity has none. */
    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /** The application context of the current activity, or null while there is no activity. */
    public static Context getContext() {
        Activity activity = getCurrentActivity();
        return activity == null ? null : activity.getApplicationContext();
    }
}
