/*
 * Holds two nullable flags, both false by default; toString prints them as a and b.
 */
package app.ads

data class GamParameters(
    val enabled: Boolean? = false,
    val secondaryEnabled: Boolean? = false
) {
    /** GamParametersSerializer's constructor: a flag whose bit is clear in seen0 stays false. */
    constructor(seen0: Int, a: Boolean?, b: Boolean?) :
        this(if (seen0 and 1 != 0) a else false, if (seen0 and 2 != 0) b else false)

    /** The flags under their serial names, and under the names the SDK reads them by. */
    val a: Boolean? get() = enabled
    val b: Boolean? get() = secondaryEnabled
    val forceRefresh: Boolean? get() = enabled
    val destroyGma: Boolean? get() = secondaryEnabled

    override fun toString(): String = "GamParameters(a=$enabled, b=$secondaryEnabled)"

    /** The first flag as selectInHouseInfo reads it: in-house ads may be picked. */
    val inHouseEnabled: Boolean? get() = enabled
}
