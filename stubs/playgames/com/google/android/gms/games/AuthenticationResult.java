package com.google.android.gms.games;

/* Stand-in for Google Play Games Services v2 (not served by any registry here): only the members the project calls. */
public final class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
