package com.google.android.gms.tasks;

/* Stand-in for Google Play services Tasks (not served by any registry here): only the members the project calls. */
public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
