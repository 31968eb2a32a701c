package com.prilaren.oxforunity;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

/**
 * UI helpers of the Unity bridge: Unity calls in on its own threads, views change on the main one.
 */
final class UiUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiUtils() {
    }

    /** Runs the task now when called on the main thread, else posts it to the main thread. */
    static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    /** The Android gravity Unity gave for an ad unit; bottom centre when it gave none. */
    static int toGravity(Integer gravity) {
        return gravity == null ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : gravity;
    }
}
