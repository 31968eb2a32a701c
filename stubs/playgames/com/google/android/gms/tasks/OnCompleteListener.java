package com.google.android.gms.tasks;

/* Stand-in for Google Play services Tasks (not served by any registry here): only the members the project calls. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
