package ads.rtb.tasks

import callbacks.AdCallback

/**
 * Reads owner.callback on every event, so replacing or clearing it later takes effect; a null
 * callback drops the event.
 */
class ListenerForwarder(
    private val owner: FullScreenLauncher
) : AdCallback {
    override fun onAdLoaded() {
        owner.callback?.onAdLoaded()
    }

    override fun onAdClicked() {
        owner.callback?.onAdClicked()
    }

    override fun onAdDisplayed() {
        owner.callback?.onAdDisplayed()
    }

    override fun onAdViewabilityGenerated() {
        owner.callback?.onAdViewabilityGenerated()
    }

    override fun onAdLoadFailed(code: Int, errMsg: String) {
        owner.callback?.onAdLoadFailed(code, errMsg)
    }

    override fun onAdDismissed() {
        owner.callback?.onAdDismissed()
    }
}
