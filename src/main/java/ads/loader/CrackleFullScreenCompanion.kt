package ads.loader

/**
 * The companion instance that CrackleFullScreenActivity holds in its static Companion field. The
 * activity keeps its shared state (view, listeners, ad, duration, SSP name) in its own static
 * fields, which AdMediationManager.showFullScreenAd sets, so this holder carries no members.
 */
class CrackleFullScreenCompanion
