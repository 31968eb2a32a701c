package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Play Games saved-games client. Each snapshot is one file in the app's private
 * storage (files/play_games_snapshots/NAME): its progress value (a long), then its bytes. With one
 * device there is never a conflict, so the resolution policy is not used.
 */
public final class SnapshotsClient {
    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "play_games_snapshots");
    }

    public static final class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public boolean isConflict() {
            return false;
        }
    }

    /** Opens the snapshot {@code name}; a missing one is created empty when asked, else the task fails. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(dir, name);
        if (!file.exists()) {
            if (!createIfNotFound) return Tasks.forException(new FileNotFoundException("no snapshot " + name));
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(name, 0), new byte[0])));
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long progress = in.readLong();
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(name, progress), data)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Writes the snapshot's bytes and the changed metadata, then closes it. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        long progress = change.getProgressValue() != null ? change.getProgressValue() : snapshot.getMetadata().getProgressValue();
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.writeLong(progress);
            out.write(snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new SnapshotMetadata(name, progress));
    }

    /** Closes an opened snapshot without writing it; the stand-in keeps no file open, so nothing is left to do. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /** Deletes the snapshot; the result is its id. */
    public Task<String> delete(SnapshotMetadata metadata) {
        String name = metadata.getUniqueName();
        if (!new File(dir, name).delete()) return Tasks.forException(new FileNotFoundException("no snapshot " + name));
        return Tasks.forResult(name);
    }
}
