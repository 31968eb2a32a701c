package com.google.android.gms.games.snapshot;

/* Stand-in for Google Play Games Services v2 (not served by any registry here): only the members the project calls. */
public final class SnapshotMetadata {
    private final String uniqueName;
    private final long progressValue;

    public SnapshotMetadata(String uniqueName, long progressValue) {
        this.uniqueName = uniqueName;
        this.progressValue = progressValue;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getProgressValue() {
        return progressValue;
    }
}
