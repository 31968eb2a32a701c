package com.google.android.ump;

/* Stand-in for the Google User Messaging Platform (not served by any registry here): only the members the project calls. */
public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
