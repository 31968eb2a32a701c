package com.welsalin.pgs;

/** Told once whether the player is signed in to Play Games after a sign-in check or request. */
public interface SignInResultListener {
    void onSignedInResult(boolean signedIn);
}
