package apsads;

/**
 * Told whether the APS SDK is initialised.
 */
public interface ApsInitCallback {
    void onResult(Boolean isInitialized);
}
