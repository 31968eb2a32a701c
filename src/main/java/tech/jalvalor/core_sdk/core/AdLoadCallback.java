/*
 * Callback for an ad load: onAdReady hands over the loaded AdConfig2, onAdError the failure.
 */
package tech.jalvalor.core_sdk.core;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

import tech.jalvalor.core_sdk.AdsError;

@Keep
public interface AdLoadCallback {
    void onAdReady(@NotNull AdConfig2 adConfig2);

    void onAdError(@NotNull AdsError adsError);
}
