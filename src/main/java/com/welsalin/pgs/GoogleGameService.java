/*
 * Wraps Play Games sign-in, achievements and cloud saves behind static methods that forward to one
 * instance built by initialize; until then each entry point reports false or NOT_INITIALIZED, or
 * just returns. The constructor starts a silent authentication check, and its result, like that of
 * signIn, is kept in authenticated. Load and save answer NOT_SIGN_IN while that is false. Saved
 * data lives in the single snapshot named by SNAPSHOT_NAME, with the caller's progress number kept
 * in its metadata. Load and save each hold one pending listener, answer BUSY to a second request,
 * and clear the listener once it has been called.
 */
package com.welsalin.pgs;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class GoogleGameService{

    /**
     * Codes handed to load and save listeners; OK is zero and any other value means the request
     * did not complete, with load passing progress -1 and null data alongside it.
     */
    public static class GameDataErrorCode
    {
        public static final int OK = 0;
        public static final int BUSY = -3;
        public static final int NOT_INITIALIZED = -2;
        public static final int UNKNOWN = -1;
        public static final int NETWORK = 1;
        public static final int CONFLICT = 2;
        public static final int NOT_SIGN_IN = 3;
    }

    private static final String SNAPSHOT_NAME = "gamedata";
    private static void log(String msg){
    }

    private final SnapshotsClient snapshotsClient;
    private final AchievementsClient achievementsClient;
    /**
     * Held weakly so the static instance does not keep the activity from being collected;
     * showAchievementUI returns quietly once it is gone.
     */
    private final WeakReference<Activity> activityRef;
    private final GamesSignInClient gamesSignInClient;

    /**
     * False until the first authentication callback arrives, so load or save called right after
     * initialize reports NOT_SIGN_IN.
     */
    private boolean authenticated;
    /**
     * Non-null while a load waits for its result and doubles as the busy flag; a null listener
     * therefore never blocks later loads.
     */
    private GameDataLoadedListener gameDataLoadedListener;
    private GameDataSavedListener gameDataSavedListener;

    /**
     * Created only once; later initialize calls keep the first activity and never pass the new
     * listener any result.
     */
    private static GoogleGameService instance;

    /**
     * A null intent is ignored, and any Throwable from starting the activity is caught so the
     * callback cannot crash the app.
     */
    private static void startActivitySafely(Activity activity, Intent intent){
        log("getAchievementsIntent => "+intent);
        if(intent==null) return;
        try{
            activity.startActivity(intent);
        }
        catch(Throwable e){
            log("can't start AchievementsIntent: "+e);
        }
    }
    

    public static void initialize(Activity activity, SignInResultListener signInListener){
        if(instance==null) instance = new GoogleGameService(activity, signInListener);
    }

    private GoogleGameService(Activity activity, SignInResultListener signInListener){
        log("initialize");
        activityRef = new WeakReference<>(activity);

        snapshotsClient = PlayGames.getSnapshotsClient(activity);
        achievementsClient = PlayGames.getAchievementsClient(activity);

        // getResult is read only after isSuccessful, so a failed check counts as not signed in
        // instead of throwing; the listener is told in both cases.
        OnCompleteListener<AuthenticationResult> onIsAuthenticatedChecked = (task) -> {
            boolean isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();
            log("isAuthenticated => "+isAuthenticated);
            authenticated = isAuthenticated;
            if(signInListener!=null){
                signInListener.onSignedInResult(isAuthenticated);
            }
        };

        gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(onIsAuthenticatedChecked);
    }

    public static void signIn(SignInResultListener signInListener){
        if(instance==null){
            if(signInListener!=null) signInListener.onSignedInResult(false);
            return;
        }
        instance.signInInternal(signInListener);
    }

    /**
     * Interactive sign-in overwrites authenticated with its outcome, so a failed attempt clears an
     * earlier true.
     */
    private void signInInternal(SignInResultListener signInListener){
        if(gamesSignInClient==null) return;
        gamesSignInClient.signIn().addOnCompleteListener((result)->{
            boolean isAuthenticated = result.isSuccessful() && result.getResult().isAuthenticated();
            authenticated = isAuthenticated;
            if(signInListener!=null){
                signInListener.onSignedInResult(isAuthenticated);
            }
        });
    }

    public static void showAchievementUI(){
        if(instance==null){
            log("not initialized");
            return;
        }
        Activity activity = instance.activityRef.get();
        if(activity==null) return;
        log("showAchievementUI");
        // The activity is captured now and used when the intent arrives later; if fetching the
        // intent fails, nothing happens.
        instance.achievementsClient.getAchievementsIntent().addOnSuccessListener((Intent intent) -> startActivitySafely(activity,intent));
    }

    static public void unlockAchievement(String guid) {
        if(instance==null){
            log("not initialized");
            return;
        }
        log("unlockAchievement "+guid);
        // Fire-and-forget: the unlock task's result is not observed.
        instance.achievementsClient.unlock(guid);
    }

    private static void logDeleteResult(Task<String> t){
        log("delete saved game => "+(t.isSuccessful() ? t.getResult() : t.getException()));
    }

    /**
     * A conflicting open yields null data, so nothing is deleted in that case.
     */
    private void deleteSnapshot(SnapshotsClient.DataOrConflict<Snapshot> result){
        Snapshot data = result.getData();
        if(data==null) return;
        SnapshotMetadata metadata = data.getMetadata();
        snapshotsClient.delete(metadata).addOnCompleteListener(GoogleGameService::logDeleteResult);
    };

    /**
     * Opening with createIfNotFound false avoids creating a snapshot just to delete it; an open
     * failure is silently dropped.
     */
    private void openSnapshotToDelete(){
        //download then delete
        snapshotsClient.open(SNAPSHOT_NAME, false, 4).addOnSuccessListener(this::deleteSnapshot);
    }

    public static void deleteGameData(){
        if(instance==null) return;
        instance.openSnapshotToDelete();
    }

    /**
     * Calls the pending listener once and then clears it, which also ends the busy state; without
     * a listener this does nothing.
     */
    private void notifyLoadFailed(int errorCode){
        if(gameDataLoadedListener!=null){
            gameDataLoadedListener.onGameDataLoaded(errorCode, -1, null);
            gameDataLoadedListener = null;
        }
    }

    private void notifyLoadSucceeded(int progress, byte[] data){
        if(gameDataLoadedListener!=null){
            gameDataLoadedListener.onGameDataLoaded(GameDataErrorCode.OK, progress, data);
            gameDataLoadedListener = null;
        }
    }

    /**
     * A failed task reports NETWORK, a null or conflicting result CONFLICT, missing data UNKNOWN,
     * and otherwise the progress and bytes are delivered. The finally block closes the snapshot
     * without committing, both after a successful read and after an IOException.
     */
    private void onGameDataOpened(Task<SnapshotsClient.DataOrConflict<Snapshot>> task){
        if(!task.isSuccessful()) {
            notifyLoadFailed(GameDataErrorCode.NETWORK);
            return;
        }
        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
        if(result == null || result.isConflict()){
            log("data conflict");
            notifyLoadFailed(GameDataErrorCode.CONFLICT);
            return;
        }
        Snapshot data = result.getData();
        if(data==null){
            notifyLoadFailed(GameDataErrorCode.UNKNOWN);
            return;
        }
        try{
            // Metadata holds progress as a long; it was written from an int by save, so the cast
            // returns the same value, e.g. 42 stays 42.
            notifyLoadSucceeded((int)data.getMetadata().getProgressValue(),data.getSnapshotContents().readFully());
        }
        catch(IOException exception){
            log("read data error:"+exception.getMessage());
            notifyLoadFailed(GameDataErrorCode.NETWORK);
        }
        finally{
            snapshotsClient.discardAndClose(data);
        }
    }

    /**
     * The busy check runs before the listener is stored, so a second caller is answered directly
     * and the first request's listener is left in place.
     */
    private void loadGameDataFromCloud(GameDataLoadedListener listener){
        if(gameDataLoadedListener!=null){
            if(listener!=null) listener.onGameDataLoaded(GameDataErrorCode.BUSY, -1, null);
            return;
        }
        // Stored before the sign-in check so notifyLoadFailed can reach and clear it.
        gameDataLoadedListener = listener;
        if(!authenticated){
            notifyLoadFailed(GameDataErrorCode.NOT_SIGN_IN);
            return;
        }
        // createIfNotFound true means the first load on an account creates the snapshot rather
        // than failing.
        snapshotsClient.open(SNAPSHOT_NAME, true, 4).addOnCompleteListener(this::onGameDataOpened);
    }

    public static void loadGameData(GameDataLoadedListener listener){
        if(instance==null){
            if(listener!=null) listener.onGameDataLoaded(GameDataErrorCode.NOT_INITIALIZED, -1, null);
            return;
        }
        instance.loadGameDataFromCloud(listener);
    }

    private void notifySaveResult(int result){
        if(gameDataSavedListener!=null){
            gameDataSavedListener.onGameDataSaved(result);
            gameDataSavedListener = null;
        }
    }

    private void onSnapshotOpenFailed(Exception exception){
        // Handle errors.
        log("Failed to open snapshot: "+exception.getMessage());
        notifySaveResult(GameDataErrorCode.NETWORK);
    }

    private void onGameDataCommitted(Task<SnapshotMetadata> task){
        notifySaveResult(task.isSuccessful() ? GameDataErrorCode.OK : GameDataErrorCode.NETWORK);
    }

    /**
     * A conflict leaves the data null, so CONFLICT is reported and nothing is written. Otherwise
     * the bytes replace the snapshot contents and progress goes into metadata for load to read
     * back; the commit result decides OK or NETWORK.
     */
    private void writeSnapshot(byte[] data, int progress, SnapshotsClient.DataOrConflict<Snapshot> opener) {
        Snapshot snapshot = opener.getData();
        if(snapshot==null){
            notifySaveResult(GameDataErrorCode.CONFLICT);
            return;
        }
        snapshot.getSnapshotContents().writeBytes(data);
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setProgressValue(progress)
                .build();

        snapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener(this::onGameDataCommitted);
    }

    /**
     * Same busy and sign-in rules as load, with open failures reported as NETWORK through
     * onSnapshotOpenFailed.
     */
    private void saveGameDataToCloud(int progress, byte[] data, GameDataSavedListener listener){
        if(gameDataSavedListener!=null){
            if(listener!=null) listener.onGameDataSaved(GameDataErrorCode.BUSY);
            return;
        }
        gameDataSavedListener = listener;
        if(!authenticated){
            notifySaveResult(GameDataErrorCode.NOT_SIGN_IN);
            return;
        }
        snapshotsClient.open(SNAPSHOT_NAME, true, 4)
                .addOnSuccessListener(openedSnapshot -> writeSnapshot(data, progress, openedSnapshot))
                .addOnFailureListener(this::onSnapshotOpenFailed);
    }

    public static void saveGameData(int progress, byte[] data, GameDataSavedListener listener){
        if(instance==null){
            if(listener!=null) listener.onGameDataSaved(GameDataErrorCode.NOT_INITIALIZED);
            return;
        }
        instance.saveGameDataToCloud(progress,data, listener);
    }
}
