package callbacks

/**
 * Hears an HTML/MRAID full-screen ad (`ShowFullScreenStatic`). The names the activity and the
 * forwarders use for one event lead to one method: [onError] and [onAdLoadFailed] to
 * [onDisplayFailed], [onAdClosed] to [onAdDismissed].
 */
interface AdCallback {
    fun onAdLoaded() {}
    fun onAdClicked() {}
    fun onAdDisplayed() {}
    fun onAdViewabilityGenerated() {}
    fun onAdDismissed() {}
    fun onDisplayFailed(code: Int, errMsg: String) {}
    fun onAdLoadFailed(code: Int, errMsg: String) = onDisplayFailed(code, errMsg)
    fun onError(code: Int, errMsg: String) = onAdLoadFailed(code, errMsg)
    fun onAdClosed() = onAdDismissed()
}
