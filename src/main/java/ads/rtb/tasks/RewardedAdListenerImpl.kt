/*
 * Relays video ad events for a CrackleRtbRewardedAd to its optional listener and fires the
 * matching bid response tracker URLs through ErrorLogger.trackUrl. Impressions and clicks are
 * counted in RtbAdStatistics and tracked only once each, gated by the ad's isPending and
 * isDismissed flags. Quartile events fire their own trackers, and completion grants a fixed reward
 * before firing the last quartile and reward URLs. Closing and errors both reset the ad and the
 * shared ShowFullScreenVideo.adListener, then either clear vastData when the queue is empty or
 * start a RewardedAdWatcher on the main thread. Every callback swallows any throwable.
 */
package ads.rtb.tasks

import app.vast.AdEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rtb.RtbAdStatistics
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import network.ErrorLogger

class RewardedAdListenerImpl(val rewardedAd: CrackleRtbRewardedAd) : AdEventListener {

    override fun onAdImpression() {
        try {
            rewardedAd.listener?.onAdImpression()
            // The listener hears every impression, but only the first call while isPending is
            // false is counted and tracked.
            if (!rewardedAd.isPending.get()) {
                rewardedAd.isPending.set(true)
                val impressions = RtbAdStatistics.rewardedImpressions
                impressions.set(impressions.get() + 1)
                ErrorLogger.trackUrl(rewardedAd.bidResponse?.impressionTracker)
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdViewabilityGenerated() {
        try {
            ErrorLogger.trackUrl(rewardedAd.bidResponse?.viewabilityUrl)
        } catch (e: Throwable) {
        }
    }

    override fun onAdClicked() {
        try {
            rewardedAd.listener?.onAdClicked()
            // isDismissed gates the click count and click tracker here, so only the first click is
            // counted and tracked.
            if (!rewardedAd.isDismissed.get()) {
                rewardedAd.isDismissed.set(true)
                val clicks = RtbAdStatistics.rewardedClicks
                clicks.set(clicks.get() + 1)
                ErrorLogger.trackUrl(rewardedAd.bidResponse?.clickTracker)
            }
        } catch (e: Throwable) {
        }
    }

    override fun onAdDisplayed() {
        try {
            rewardedAd.listener?.onAdDisplayed()
        } catch (e: Throwable) {
        }
    }

    override fun onFirstQuartile() {
        try {
            ErrorLogger.trackUrl(rewardedAd.bidResponse?.firstQuarterTracker)
        } catch (e: Throwable) {
        }
    }

    override fun onMidpoint() {
        try {
            ErrorLogger.trackUrl(rewardedAd.bidResponse?.secondQuarterTracker)
        } catch (e: Throwable) {
        }
    }

    override fun onThirdQuartile() {
        try {
            ErrorLogger.trackUrl(rewardedAd.bidResponse?.thirdQuarterTracker)
        } catch (e: Throwable) {
        }
    }

    override fun onComplete() {
        try {
            // The reward is granted before the trackers in the same try block, so a listener that
            // throws stops both tracker URLs from firing.
            rewardedAd.listener?.onUserRewarded(CrackleReward(1, "crackle-reward"))
            ErrorLogger.trackUrl(rewardedAd.bidResponse?.fourthQuarterTracker)
            ErrorLogger.trackUrl(rewardedAd.bidResponse?.rewardedUrl)
        } catch (e: Throwable) {
        }
    }

    override fun onAdClosed(eventsList: List<Pair<Long, String>>) {
        try {
            rewardedAd.listener?.onAdDismissed()
            rewardedAd.isLoaded.set(false)
            rewardedAd.activityRef?.clear()
            rewardedAd.activityRef = null
            ShowFullScreenVideo.adListener = null
            // The closing events become the new bidQueue before the empty check, so that check
            // tests the list just received.
            rewardedAd.bidQueue = eventsList
            if (eventsList.isEmpty()) {
                rewardedAd.vastData = null
            } else {
                // A new main-thread scope is made for each close, and the launched coroutine's own
                // scope is passed to watch.
                CoroutineScope(Dispatchers.Main).launch { RewardedAdWatcher(rewardedAd).watch(this) }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onError(errCode: Int, errMsg: String) {
        try {
            rewardedAd.listener?.onAdFailedToDisplay(errMsg)
            rewardedAd.isLoaded.set(false)
            rewardedAd.activityRef?.clear()
            rewardedAd.activityRef = null
            ShowFullScreenVideo.adListener = null
            // Unlike onAdClosed, this tests the bidQueue already stored on the ad, since no new
            // events arrive with an error.
            if (rewardedAd.bidQueue.isEmpty()) {
                rewardedAd.vastData = null
            } else {
                CoroutineScope(Dispatchers.Main).launch { RewardedAdWatcher(rewardedAd).watch(this) }
            }
            ErrorLogger.reportError(
                rewardedAd.impressionUrl,
                "Sdk Ver: 2.2.13 Device Info: ${rewardedAd.deviceInfo}" +
                        "ErrMsg: is $errMsg  and err Code is $errCode\nAdm is \n ${rewardedAd.adMarkup}",
                rewardedAd.demandPartner
            )
        } catch (e: Throwable) {
        }
    }
}
