package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * One in-house override of the remote config (serial name "h4"; app.ads.AdConfigSerializer reads
 * and writes it, ConfigRepository.getInHouseApi builds it as AppsOverrider).
 */
@Keep
data class SequenceOverrides(
    val a: String = "",
    val b: String = "",
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g: Int = 0,
    val h: Int = 0,
    val i: Long = 0L,
    val j: Long = 0L,
    val k: Double = 0.0,
    val l: String = "",
    val m: String = "",
    val n: String = "",
    val o: Int = 0
)
