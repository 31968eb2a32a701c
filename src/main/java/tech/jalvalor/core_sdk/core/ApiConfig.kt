package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The decrypted ad-unit config as the config endpoint sends it: one-letter fields, every value a
 * string; b holds the server's ad units. ConfigRepository.getApiConfigInfo turns it into a
 * CacheConfig.
 */
@Keep
@Serializable
data class ApiConfig(
    val b: List<AdUnit> = emptyList(),
    val a: String = "",
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g: String = "",
    val h: String = "",
    val i: String = "",
    val j: String = "",
    val k: String = "",
    val l: String = "",
    val m: String = "",
    val n: String = "",
    val o: String = "",
    val p: String = "",
    val q: String = "",
    val r: String = "",
    val s: String = "",
    val t: String = "",
    val u: String = "",
    val v: String = "",
    val w: String = "",
    val x: String = "",
    val y: String = "",
    val z: String = "",
    val aa: String = "",
    val ab: String = ""
) {
    /** One ad unit of the server: l holds its demand sources. */
    @Keep
    @Serializable
    data class AdUnit(
        val l: List<Source> = emptyList(),
        val a: String = "",
        val c: String = "",
        val d: String = "",
        val e: String = "",
        val f: String = "",
        val g: String = "",
        val h: String = "",
        val i: String = "",
        val j: String = "",
        val k: String = "",
        val m: String = "",
        val n: String = "",
        val o: String = "",
        val p: String = "",
        val q: String = "",
        val r: String = "",
        val s: String = "",
        val t: String = "",
        val u: String = "",
        val v: String = "",
        val w: String = "",
        val y: String = "",
        val z: String = "",
        val aa: String = "",
        val ab: String = "",
        val ac: String = "",
        val ad: String = "",
        val ae: String = "",
        val af: String = "",
        val ag: String = "",
        val ah: String = "",
        val ai: String = "",
        val aj: String = "",
        val ak: String = "",
        val al: String = "",
        val am: String = "",
        val an: String = "",
        val ao: String = "",
        val ap: String = "",
        val aq: String = "",
        val ar: String = "",
        val at: String = "",
        val au: String = "",
        val av: String = "",
        val aw: String = "",
        val ax: String = "",
        val ay: String = "",
        val az: String = "",
        val ba: String = "",
        val bb: String = "",
        val bc: String = "",
        val bd: String = "",
        val be: String = "",
        val bf: String = "",
        val bg: String = "",
        val bh: String = "",
        val bi: String = "",
        val bj: String = ""
    )

    /** One demand source of a server ad unit; g is a "min,max" range. */
    @Keep
    @Serializable
    data class Source(
        val a: String = "",
        val b: String = "",
        val c: String = "",
        val d: String = "",
        val e: String = "",
        val f: String = "",
        val g: String = ""
    )
}
