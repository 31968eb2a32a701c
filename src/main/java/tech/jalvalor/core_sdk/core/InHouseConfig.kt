package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The decrypted in-house config as the server-config endpoint sends it: a is the two expiries in
 * hours ("6,12"), b the overrides, every value a string. ConfigRepository.getInHouseApi turns it
 * into the stored RequestData.
 */
@Keep
@Serializable
data class InHouseConfig(
    val a: String = "",
    val b: List<Entry> = emptyList()
) {
    /** One override; g and h are "x,y" pairs. */
    @Keep
    @Serializable
    data class Entry(
        val a: String = "",
        val b: String = "",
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
        val m: String = ""
    )
}
