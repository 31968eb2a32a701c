package experiments

import app.ads.AdCache

/**
 * The experiments the remote config switches on: a flag is on while the config's experiment value
 * (CacheConfig.experiment, a comma-separated list) names it.
 */
object ExperimentFlags {

    class Flag(val name: String) {
        val isEnabled: Boolean get() = AdCache.config.experiment.split(",").any { it.trim() == name }
    }

    /** Later unproven SSPs go ahead of earlier ones in BidPricing.sortSspSelection. */
    val biddingStrategy = Flag("biddingStrategy")
}
