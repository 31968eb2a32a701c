package com.amazon.device.ads;

/* Stand-in for the Amazon APS SDK (its AAR is not used here): only the members the project calls. */
public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
