package com.welsalin.pgs;

/** Told once how a saved-game save turned out, as a {@link GoogleGameService.GameDataErrorCode}. */
public interface GameDataSavedListener {
    void onGameDataSaved(int errorCode);
}
