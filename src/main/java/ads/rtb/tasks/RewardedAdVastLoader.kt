/*
 * Loads VAST data for a rewarded ad within a coroutine scope and reports the outcome to the ad's
 * listener. The request runs as an async BidTimeoutJob that VastRequestTask waits on under a
 * 5-second limit. On timeout, isTracking is set and a failure reported, yet the result is still
 * awaited. isTracking then decides whether a usable result marks the ad loaded or is queued in
 * RtbAdStatistics.pendingAds, and any throwable reports a parsing failure, unless the timeout already
 * reported one, and logs the ad markup.
 */
package ads.rtb.tasks

import app.vast.TrackerUrlHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.vast.VastData
import network.ErrorLogger
import rtb.RtbAdStatistics
import queue.AdQueueEntry as PendingAdEntry

internal class RewardedAdVastLoader(private val rewardedAd: CrackleRtbRewardedAd) {

    suspend fun CoroutineScope.load() {

        try {
            val vastRequestScope =
                this.async {
                    BidTimeoutJob(
                        rewardedAd
                    ).run()
                }

            // After a timeout the failure is reported, but the request is still awaited
            rewardedAd.vastData =
                withTimeoutOrNull(5000L) {
                    VastRequestTask(vastRequestScope).run() as VastData?
                }
                    ?: run {
                        // Setting isTracking first is what later stops a second failure report and
                        // routes a late success into pendingAds.
                        rewardedAd.isTracking.set(true)


                        rewardedAd.listener?.onAdLoadFailed(AdError(1000, "Vast Parsing Timeout Error"))
                        vastRequestScope.await()
                    }

            // No creative, or an empty non-null media file list, counts as missing media; a
            // creative with a null media list passes.
            if (rewardedAd.vastData?.creative == null || (rewardedAd.vastData?.creative?.mediaFiles != null && rewardedAd.vastData?.creative?.mediaFiles?.isEmpty() == true)) {
                // After a timeout the listener has already heard of a failure, so only error URLs
                // and logging run.
                if (!rewardedAd.isTracking.get())
                    rewardedAd.listener?.onAdLoadFailed(AdError(401, "Media File Absent Error"))

                rewardedAd.vastData?.errorUrls?.let {
                    TrackerUrlHelper.fireErrorUrls(
                        it, 401
                    )
                }
                ErrorLogger.logError(
                    rewardedAd.impressionUrl,
                    "Sdk Ver: 2.2.13 Media File Absent Error\nAdm is \n ${rewardedAd.adMarkup}",
                    rewardedAd.demandPartner
                )
            }
            else{
                if (!rewardedAd.isTracking.get()){
                    rewardedAd.markLoaded()
                }else{
                    // A load that finished after the timeout is kept as a pending ad
                    rewardedAd.let {
                        RtbAdStatistics.pendingAds.add(
                            PendingAdEntry(
                                rewardedAd.bidResponse,
                                it.vastData,
                                it.loadTimestamp
                            )
                        )
                    }

                }


            }

        } catch (e: Throwable) {

            // Failures from the request or await also end here, reported with code 100 unless a
            // timeout failure was already reported.
            if (!rewardedAd.isTracking.get())
                rewardedAd.listener?.onAdLoadFailed(AdError(100, "Vast parsing failed."))

            ErrorLogger.logError(
                rewardedAd.impressionUrl,
                "Sdk Ver: 2.2.13 Vast Parsing Failed Error\nAdm is \n ${rewardedAd.adMarkup}\nError Is: ${e.message}",
                rewardedAd.demandPartner
            )
        }

    }

}
