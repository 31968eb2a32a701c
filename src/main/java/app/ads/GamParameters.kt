/*
 * Holds two nullable flags, both false by default; toString prints them as a and b.
 */
package app.ads

data class GamParameters(
    val enabled: Boolean? = false,
    val secondaryEnabled: Boolean? = false
) {
    override fun toString(): String = "GamParameters(a=$enabled, b=$secondaryEnabled)"
}
