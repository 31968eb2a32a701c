/*
 * Models ad formats as a sealed hierarchy, so a when over AdFormat can cover every variant; each
 * variant hands a fixed label to name. Object variants take no parameters and exist once, while
 * data variants carry size or placement values and compare by them.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

@Keep
sealed class AdFormat(val name: String) {
    /**
     * Placement defaults to an empty string, so B() equals any other B built without a placement.
     */
    @Keep
    data class B(val placement: String = "") : AdFormat("Banner")
    @Keep
    data class LB(val placement: String = "") : AdFormat("Large Banner")
    @Keep
    object RB : AdFormat("Rectangle Banner")
    @Keep
    object LeB : AdFormat("Leaderboard Banner")
    /**
     * Data variants compare by value, so two AB with the same width, type and
     * position are equal.
     */
    @Keep
    data class AB(val width: Int, val type: String, val position: String = "") :
        AdFormat("Adaptive Banner")

    @Keep
    data class CB(val width: Int, val height: Int) : AdFormat("Custom Banner")

    @Keep
    object I : AdFormat("Interstitial")

    @Keep
    object R : AdFormat("Rewarded")

    @Keep
    object RI : AdFormat("Rewarded Interstitial")

    @Keep
    object AO : AdFormat("App Open")


    @Keep
    object N : AdFormat("Native")

    @Keep
    data class U(val placement: String = "") : AdFormat("Unified")

    @Keep
    data class LU(val placement: String = "") : AdFormat("Large Unified")

    @Keep
    object RU : AdFormat("Rectangle Unified")

    @Keep
    object LeU : AdFormat("Leaderboard Unified")

    /**
     * Unlike AB, this variant carries a unit id where AB carries a type string.
     */
    @Keep
    data class AU(val width: Int, val unitId: String, val placement: String = "") :
        AdFormat("Adaptive Unified")

    @Keep
    data class CU(val width: Int, val height: Int) : AdFormat("Custom Unified")
}
