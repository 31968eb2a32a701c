package ads.rtb.tasks

import app.vast.TrackerUrlHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import network.ErrorLogger
import rtb.RtbAdStatistics
import queue.AdQueueEntry

/**
 * Parses the VAST for the ad, then either delivers it, reports a failure, or queues it in
 * pendingAds.
 */
internal suspend fun CoroutineScope.loadInterstitial(ad: CrackleRtbInterstitialAd) {
    try {
        val deferred = async { VastLoadTask(ad = ad).run() }
        // The parse gets 5000 ms before the listener is told it failed.
        val loadedData = withTimeoutOrNull(5000) {
            deferred.await()
        }
        if (loadedData != null) {
            ad.vastData = loadedData
        } else {
            // Timed out: report failure now, but still wait for the parse so the ad can be queued
            ad.isDestroyed.set(true)
            ad.listener?.onAdLoadFailed(
                AdError(
                    1000,
                    "Vast Parsing Timeout Error"
                )
            )
            // This second await has no timeout.
            ad.vastData = deferred.await()
        }

        // A null mediaFiles list does not count as empty here.
        if (ad.vastData?.creative == null || ad.vastData?.creative?.mediaFiles?.isEmpty() == true) {
            // Skipped after a timeout, because the listener already got a failure.
            if (!ad.isDestroyed.get()) {
                ad.listener?.onAdLoadFailed(
                    AdError(
                        401,
                        "Media File Absent Error"
                    )
                )
            }
            ad.vastData?.errorUrls?.let {
                TrackerUrlHelper.fireErrorTrackers(
                    it,
                    401
                )
            }
            ErrorLogger.logError(
                ad.impressionTrackerUrl,
                "Sdk Ver: 2.2.13 " +
                        "Media File Absent Error\nAdm is \n ${ad.adm}",
                ad.demandPartner
            )
        } else {
            if (!ad.isDestroyed.get()) {
                ad.processBidResponse()
            } else {
                // A late parse is kept with its original load time instead of being delivered.
                val ele = AdQueueEntry(
                    bidResponse = ad.bidResponse,
                    vastData = ad.vastData,
                    orderTime = ad.loadTime
                )
                RtbAdStatistics.pendingAds.add(ele)
            }
        }
    } catch (e: Throwable) {
        // Any error, including a failed parse, is reported as code 100 unless a timeout failure
        // was already reported.
        if (!ad.isDestroyed.get()) {
            ad.listener?.onAdLoadFailed(
                AdError(
                    100,
                    "Vast parsing failed."
                )
            )
        }
        ErrorLogger.logError(
            ad.impressionTrackerUrl, "Sdk Ver: 2.2.13 " +
                    "Vast Parsing Failed Error\nAdm is \n ${ad.adm}" +
                    "\nError Is: ${e.message}", ad.demandPartner
        )
    }
}
