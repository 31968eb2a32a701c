package com.google.android.gms.games.snapshot;

/* Stand-in for Google Play Games Services v2 (not served by any registry here): only the members the project calls. */
public final class SnapshotMetadataChange {
    private final Long progressValue;

    private SnapshotMetadataChange(Long progressValue) {
        this.progressValue = progressValue;
    }

    /** The new progress value, or null to keep the old one. */
    public Long getProgressValue() {
        return progressValue;
    }

    public static final class Builder {
        private Long progressValue;

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(progressValue);
        }
    }
}
