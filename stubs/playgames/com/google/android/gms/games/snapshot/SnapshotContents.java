package com.google.android.gms.games.snapshot;

import java.io.IOException;

/* Stand-in for Google Play Games Services v2 (not served by any registry here): only the members the project calls. */
public final class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    /** A copy of the snapshot's bytes. */
    public byte[] readFully() throws IOException {
        return data.clone();
    }

    /** Replaces the snapshot's bytes; they are stored on commit. */
    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
