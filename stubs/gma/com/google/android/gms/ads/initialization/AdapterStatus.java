package com.google.android.gms.ads.initialization;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class AdapterStatus {
    private final State state;
    private final String description;
    private final int latency;

    public AdapterStatus(State state, String description, int latency) {
        this.state = state;
        this.description = description;
        this.latency = latency;
    }

    public State getInitializationState() {
        return state;
    }

    public String getDescription() {
        return description;
    }

    public int getLatency() {
        return latency;
    }

    public enum State {
        NOT_READY, READY
    }
}
