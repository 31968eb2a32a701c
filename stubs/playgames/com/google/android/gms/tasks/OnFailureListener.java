package com.google.android.gms.tasks;

/* Stand-in for Google Play services Tasks (not served by any registry here): only the members the project calls. */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
