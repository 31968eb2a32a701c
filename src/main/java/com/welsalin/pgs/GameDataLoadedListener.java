package com.welsalin.pgs;

/**
 * Told once how a saved-game load turned out: {@code errorCode} is a
 * {@link GoogleGameService.GameDataErrorCode}; on OK, {@code progress} and {@code data} are the saved
 * values, otherwise they are -1 and null.
 */
public interface GameDataLoadedListener {
    void onGameDataLoaded(int errorCode, int progress, byte[] data);
}
