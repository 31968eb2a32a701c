package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * Sealed, so a when over AdFormat is exhaustive without an else branch; name is a display label,
 * not the subclass name.
 */
@Keep
sealed class AdFormat(val name: String) {
    @Keep
    data class Banner(val placement: String = "") : AdFormat("Banner")
    @Keep
    data class LargeBanner(val placement: String = "") : AdFormat("Large Banner")
    @Keep
    object RectangleBanner : AdFormat("Rectangle Banner")
    @Keep
    object LeaderboardBanner : AdFormat("Leaderboard Banner")
    /**
     * Data variants compare by value, so two AdaptiveBanner with the same width, unitId and
     * placement are equal.
     */
    @Keep
    data class AdaptiveBanner(val width: Int, val unitId: String, val placement: String = "") :
        AdFormat("Adaptive Banner")

    @Keep
    data class CustomBanner(val width: Int, val height: Int) : AdFormat("Custom Banner")

    /**
     * Object variants are singletons, so they compare by identity and carry no placement.
     */
    @Keep
    object Interstitial2 : AdFormat("Interstitial")

    @Keep
    object Rewarded : AdFormat("Rewarded")

    @Keep
    object RewardedInterstitial : AdFormat("Rewarded Interstitial")

    @Keep
    object AppOpen : AdFormat("App Open")


    @Keep
    object Native : AdFormat("Native")

    @Keep
    data class Unified(val placement: String = "") : AdFormat("Unified")

    @Keep
    data class LargeUnified(val placement: String = "") : AdFormat("Large Unified")

    @Keep
    object RectangleUnified : AdFormat("Rectangle Unified")

    @Keep
    object LeaderboardUnified : AdFormat("Leaderboard Unified")

    @Keep
    data class AdaptiveUnified(val width: Int, val unitId: String, val placement: String = "") :
        AdFormat("Adaptive Unified")

    @Keep
    data class CustomUnified(val width: Int, val height: Int) : AdFormat("Custom Unified")
}
