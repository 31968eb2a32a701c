/*
 * Declares a kotlinx-serializable data class whose three fields default to empty or zero.
 */
package app.ads

import kotlinx.serialization.Serializable

@Serializable
data class h2(
    val a: String = "",
    val b: Int = 0,
    val c: Int = 0,
)
