package tech.jalvalor.cracklertbsdk

import androidx.annotation.Keep

/**
 * A banner size in dp, sent with a banner bid request (format code 1).
 */
@Keep
class AdSize(val width: Int, val height: Int) {

    @Keep
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LARGE = AdSize(320, 100)

        @JvmField
        val RECTANGLE = AdSize(300, 250)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        /** A size of [width] x [height] dp. */
        @JvmStatic
        fun CUSTOM(width: Int, height: Int) = AdSize(width, height)
    }
}
