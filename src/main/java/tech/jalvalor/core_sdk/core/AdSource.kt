package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * One demand source of an ad unit (AdUnitInfo.q), as ConfigRepository builds it from the server's
 * unit: the prices are already divided by 100, and g and h are a range (-1 for none).
 */
@Keep
data class AdSource(
    val a: String = "",
    val b: Double = 0.0,
    val c: Double = 0.0,
    val d: Double = 0.0,
    val e: Boolean = false,
    val f: String = "",
    val g: Int = 0,
    val h: Int = 0
)
