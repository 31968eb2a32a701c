package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * The sizes an app may ask of a CrackleAdView or a unified ad; sealed, so each caller maps every
 * size. Widths and heights are in dp; position is where a collapsible banner collapses to.
 */
@Keep
sealed class AdSize {
    /** 320x50. */
    @Keep
    object BANNER : AdSize() {
        @Keep
        class CollapsibleBanner(val position: String) : AdSize()
    }

    /** 320x100. */
    @Keep
    object LARGE : AdSize() {
        @Keep
        class CollapsibleLargeBanner(val position: String) : AdSize()
    }

    /** 300x250. */
    @Keep
    object RECTANGLE : AdSize()

    /** 728x90. */
    @Keep
    object LEADERBOARD : AdSize()

    @Keep
    class InlineAdaptive(val width: Int) : AdSize()

    @Keep
    class AnchoredAdaptive(val width: Int) : AdSize() {
        @Keep
        class CollapsibleAdaptive(val width: Int, val position: String) : AdSize()
    }

    @Keep
    class CUSTOM(val width: Int, val height: Int) : AdSize()
}
