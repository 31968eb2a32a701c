package app.mediation

import com.google.android.gms.ads.AdError
import com.yandex.mobile.ads.common.AdRequestError

/**
 * Converts Yandex ad errors to AdMob error representations
 */
internal class AdErrorMapper {

    /**
     * Converts a Yandex ad error to AdMob error format
     */
    fun convertAdError(adError: com.yandex.mobile.ads.common.AdError): com.google.android.gms.ads.AdError {
        // Every generic error gets the code for null, whatever the Yandex error holds.
        val baseErrorCode = ErrorCodeMapper.mapErrorCode(null)
        return com.google.android.gms.ads.AdError(
            baseErrorCode,
            adError.description,
            "com.yandex.mobile.ads"
        )
    }

    /**
     * Converts an AdRequestError to AdMob error format
     */
    fun convertRequestError(requestError: AdRequestError?): com.google.android.gms.ads.AdError {
        // A null request error still produces an error, with code 1 and a fixed message.
        return requestError?.let {
            val errorCode = ErrorCodeMapper.mapErrorCode(it)
            com.google.android.gms.ads.AdError(
                errorCode,
                it.description,
                "com.yandex.mobile.ads"
            )
        } ?: com.google.android.gms.ads.AdError(
            1,
            "Failed to load ad",
            "com.yandex.mobile.ads",
            null
        )
    }
}
