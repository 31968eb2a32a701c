package ads.rtb.tasks

import callbacks.AdCallback
import network.ErrorLogger
import rtb.RtbAdStatistics
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd

class RewardedAdCallback(val ad: CrackleRtbRewardedAd) : AdCallback {
    override fun onAdDismissed() {
        ad.listener?.onAdDismissed()
        ErrorLogger.track(ad.bidResponse?.rewardedUrl)
        // Cleared so the same ad is not shown again; the activity reference is dropped as well.
        ad.isLoaded.set(false)
        ad.activityRef?.clear()
        ad.activityRef = null
    }

    override fun onAdClicked() {
        runCatching {
            ad.listener?.onAdClicked()
            // The listener hears every click, but the click count and click tracker fire only once
            // per ad, gated by isDismissed.
            if (ad.isDismissed.get().not()) {
                ad.isDismissed.set(true)
                val clickCount = RtbAdStatistics.clickCount
                clickCount.set(clickCount.get() + 1)
                ad.bidResponse?.clickTracker?.let(ErrorLogger::track)
            }
        }
    }

    override fun onAdDisplayed() {
        runCatching {
            ad.listener?.onAdDisplayed()
            ad.listener?.onAdImpression()
            // Same once-only gate for impressions, using isPending; the listener still gets every
            // display.
            if (ad.isPending.get().not()) {
                ad.isPending.set(true)
                val impressionCount = RtbAdStatistics.impressionCount
                impressionCount.set(impressionCount.get() + 1)
                ad.bidResponse?.impressionTracker?.let(ErrorLogger::track)
            }
        }
    }

    override fun onAdViewabilityGenerated() {
        runCatching {
            ad.bidResponse?.viewabilityUrl?.let(ErrorLogger::track)
        }
    }

    override fun onDisplayFailed(code: Int, errMsg: String) {
        ad.listener?.onAdFailedToDisplay(errMsg)
        ad.isLoaded.set(false)
        ad.activityRef?.clear()
        ad.activityRef = null
        ErrorLogger.logError(
            ad.impressionUrl,
            "Sdk Ver: 2.2.13 ErrMsg: is $errMsg  and err Code is $code\nAdm is \n ${ad.adMarkup}",
            ad.demandPartner
        )
    }
}
