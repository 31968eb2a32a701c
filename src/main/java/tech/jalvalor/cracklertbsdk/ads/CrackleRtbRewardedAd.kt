/*
 * Loads and shows one rewarded full-screen ad. The ad comes from one of three places: a bid
 * already queued in RtbAdStatistics, a network bid fetched by RewardedBidLoader, or markup the
 * caller passes in. The queued-bid path ends in markLoaded and the plain-markup path ends in
 * prepareDirectAd. Both set isLoaded, stamp loadTimestamp in epoch seconds, adopt the bid's expiry
 * as the timeout and call onAdLoadSucceeded. show uses isStaticAd to choose a display route: VAST
 * and bid ads open ShowFullScreenVideo through showAd, while plain markup plays through
 * FullScreenLauncher. Both routes refuse an ad older than dynamicAdTimeOut seconds.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.vast.VastConstants
import ads.rtb.tasks.FullScreenLauncher
import ads.rtb.tasks.RewardedAdCallback
import ads.rtb.tasks.RewardedAdListenerImpl as VastAdListener
import ads.rtb.tasks.RewardedAdVastLoader
import ads.rtb.tasks.RewardedBidLoader
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ErrorLogger
import rtb.RtbAdStatistics
import rtb.RtbAdErrors as RtbErrors
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.Tracker
import tech.jalvalor.cracklertbsdk.vast.VastData

/**
 * Its internal fields are the shared state the loader, callback and listener classes receive
 * through this instance, so changing their meaning affects those classes too.
 */
class CrackleRtbRewardedAd @Keep constructor() {
    internal var listener: CrackleRtbRewardedAdListener? = null
    internal var context: Context? = null
    internal var adUnitId: String = ""
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set once a load completes and cleared only when a show attempt finds the ad expired.
     */
    internal val isLoaded = AtomicBoolean(false)
    /**
     * Epoch seconds, not milliseconds, because every age check divides currentTimeMillis by 1000
     * before subtracting.
     */
    internal var loadTimestamp = 0L
    /**
     * Measured in seconds, and replaced by the bid's expiryTime whenever a bid response carries
     * one.
     */
    internal var dynamicAdTimeOut = 3600 // This is 1 hour
    internal val isPending = AtomicBoolean(false)
    internal var bidResponse: BidResponse? = null
    internal var fullScreenAd: FullScreenLauncher? = null
    internal var activityRef: WeakReference<Activity>? = null
    internal val isDismissed = AtomicBoolean(false)
    internal var impressionUrl = ""
    internal var adMarkup: String = ""
    internal var demandPartner = ""
    /**
     * Starts true, so a fresh instance displays through showAd unless load with non-VAST markup
     * clears it.
     */
    internal val isStaticAd = AtomicBoolean(true)
    internal var vastData: VastData? = null
    internal var vastCreatives: List<MediaFile>? = null
    internal var vastAds: List<CompanionAd>? = null
    internal val trackingLinkOne: String = ""
    internal val trackingLinkTwo: String = ""
    internal val trackingLinkThree: String = ""
    var bidQueue: List<Pair<Long, String>> = ArrayList()
    internal val isTracking = AtomicBoolean(false)

    /**
     * trim removes only the outer spaces of the template, and the inner separators stay as
     * written.
     */
    internal val deviceInfo =
        " Manufacturer: ${Build.MANUFACTURER} Brand: ${Build.BRAND} Model: ${Build.MODEL} Device: ${Build.DEVICE} Product: ${Build.PRODUCT} OS Version: ${Build.VERSION.RELEASE} ".trim()

    /**
     * The no-argument constructor leaves adUnitId empty, and the bidding load then fails with
     * NO_BID.
     */
    @Keep
    constructor(adUnitId: String) : this() {
        this.adUnitId = adUnitId
    }

    /**
     * Called on the queued-bid path after bidResponse and vastData are set; it reports success
     * before ordering the VAST trackers, media files and companion ads.
     */
    internal fun markLoaded() {
        try {
            isLoaded.set(true)
            loadTimestamp = System.currentTimeMillis() / 1000
            // If the bid has no expiryTime, the current timeout is kept, whether that is the
            // default or an earlier bid's value.
            dynamicAdTimeOut = bidResponse?.expiryTime ?: dynamicAdTimeOut
            listener?.onAdLoadSucceeded(
                AdDataFullScreen(
                    bidResponse?.price ?: 0.0,
                    bidResponse?.cur ?: ""
                )
            )

            // Maps each entry of a priority list to its position in that list
            var priorityMap = VastConstants.TRACKER_PRIORITY.withIndex().associate { it.value to it.index }

            // Trackers are ordered by event rank first, with equal ranks then ordered by tracking
            // URL.
            val trackerList =
                vastData?.creative?.trackers?.sortedWith(
                    compareBy<Tracker> { priorityMap[it.event] }.then(compareBy { it.trackingUrl })
                )

            trackerList?.first()

            val mediaTypePriority = VastConstants.MEDIA_TYPE_PRIORITY

            // The same variable is reused so that mime types and companion creative types are
            // ranked by MEDIA_TYPE_PRIORITY.
            priorityMap = mediaTypePriority.withIndex().associate { it.value to it.index }

            // Media files are ordered by how high their mimeType ranks, so the preferred format
            // comes first.
            vastCreatives =
                vastData?.mediaFiles?.sortedWith(compareBy { priorityMap[it.mimeType] })?.toList()

            vastAds =
                vastData?.companionAds?.sortedWith(compareBy { priorityMap[it.creativeType] })
                    ?.toList()

            if (vastCreatives?.getOrNull(0)?.mimeType in mediaTypePriority) {
                if (vastCreatives?.getOrNull(0)?.url != null && vastCreatives?.getOrNull(0)?.url != "") {
                    vastCreatives?.getOrNull(0)!!.url!!
                }
            }
            if (vastAds?.getOrNull(0)?.url != null) {
                vastAds?.getOrNull(0)!!.url!!
            }

        } catch (e: Throwable) {
            // Ignore
        }
    }

    /**
     * Used for VAST and bid ads; it hands vastData and the current orientation to
     * ShowFullScreenVideo.
     */
    internal fun showAd(activity: Activity) {
        try {
            // For example, an ad loaded at 1000 with a 3600 timeout can be shown only while the
            // current second is below 4600.
            if (isLoaded.get() && (System.currentTimeMillis() / 1000) - loadTimestamp < dynamicAdTimeOut) {
                // A weak reference keeps this ad from holding the activity in memory after it is
                // destroyed.
                activityRef = WeakReference(activity)
                // Posting runs the intent setup and startActivity on the main thread, whichever
                // thread called show.
                mainHandler.post {
                    val intent = Intent(activity, ShowFullScreenVideo::class.java)
                    intent.putExtra("vast_data", vastData)
                    intent.putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)
                    if (trackingLinkOne != "") {
                        ShowFullScreenVideo.videoBase64 = trackingLinkOne
                    }
                    if (trackingLinkTwo != "") {
                        ShowFullScreenVideo.privacyImageBase64 = trackingLinkTwo
                    }
                    if (trackingLinkThree != "") {
                        ShowFullScreenVideo.pendingData = trackingLinkThree
                    }
                    // adListener is a static field on ShowFullScreenVideo and must be assigned
                    // before startActivity; a later showAd replaces it, so only the latest ad
                    // receives events.
                    ShowFullScreenVideo.adListener =
                        VastAdListener(this@CrackleRtbRewardedAd)
                    activity.startActivity(intent)
                }
            } else {
                // Resetting the flag and timestamp makes isReady false and forces the next load to
                // fetch a new ad.
                isLoaded.set(false)
                loadTimestamp = 0
                listener?.onAdFailedToDisplay("Ad Expired Error")
                ErrorLogger.logError(
                    impressionUrl,
                    "Sdk Ver: 2.2.13 Ad Expired Error",
                    demandPartner
                )
            }
        } catch (e: Throwable) {
            // Any exception while checking or posting is reported as a display failure carrying
            // the exception message.
            listener?.onAdFailedToDisplay(e.message.toString())
            ErrorLogger.logError(
                impressionUrl,
                "Sdk Ver: 2.2.13 \nAdm is \n " + adMarkup + "\nError Is: " + e.message,
                demandPartner
            )
        }
    }

    /**
     * Needs context and adMarkup set by load first; a null context throws here and is reported as
     * load failure 1001.
     */
    internal fun prepareDirectAd() {
        try {
            fullScreenAd = FullScreenLauncher(context!!, adMarkup)
            isLoaded.set(true)
            loadTimestamp = System.currentTimeMillis() / 1000
            dynamicAdTimeOut = bidResponse?.expiryTime ?: dynamicAdTimeOut
            listener?.onAdLoadSucceeded(
                AdDataFullScreen(
                    bidResponse?.price ?: 0.0,
                    bidResponse?.cur ?: ""
                )
            )
        } catch (e: Throwable) {
            listener?.onAdLoadFailed(AdError(1001, e.message.toString()))
            ErrorLogger.logError(
                impressionUrl,
                "Sdk Ver: 2.2.13 \nAdm is \n " + adMarkup + "\nError Is: " + e.message,
                demandPartner
            )
        }
    }

    @Keep
    fun isReady(): Boolean {
        return isLoaded.get()
    }

    @Keep
    fun load(context: Context, latency: Double) {
        try {
            if (isLoaded.get()) {
                if ((System.currentTimeMillis() / 1000) - loadTimestamp < dynamicAdTimeOut) {
                    // A fresh ad is reported again without a new request, and the currency falls
                    // back to USD here but to an empty string in markLoaded.
                    listener?.onAdLoadSucceeded(
                        AdDataFullScreen(
                            bidResponse?.price ?: 0.0,
                            bidResponse?.cur ?: "USD"
                        )
                    )
                    return
                }
            }
            if (!CrackleRtbSdk.isInitialized.get()) {
                listener?.onAdLoadFailed(AdError(-1, "SDK is not initialized"))
                return
            }
            if (adUnitId.isEmpty()) {
                listener?.onAdLoadFailed(RtbErrors.NO_BID)
                return
            }

            this@CrackleRtbRewardedAd.context = context
            // Bid-sourced ads always display through showAd.
            isStaticAd.set(true)

            if (RtbAdStatistics.pendingBids.isNotEmpty()) {
                // removeAt(0) takes the oldest queued bid, so the queue is consumed first in,
                // first out.
                val temp = RtbAdStatistics.pendingBids.removeAt(0)
                bidResponse = temp.bidResponse
                adMarkup = bidResponse?.adm ?: ""
                demandPartner = bidResponse?.demandPartner ?: ""
                impressionUrl =
                    RtbAdStatistics.formatTrackingUrl(bidResponse?.impressionTracker ?: "")
                vastData = temp.vastData
                markLoaded()
            } else {
                // The coroutine runs on the process lifecycle scope on the IO dispatcher, so load
                // returns at once and results arrive later through the listener.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                    RewardedBidLoader(context, this@CrackleRtbRewardedAd, latency).load()
                }
            }
        } catch (e: Throwable) {
            // Any exception thrown during load is reported as error 900.
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    @Keep
    fun setListener(listener: CrackleRtbRewardedAdListener) {
        try {
            this.listener = listener
        } catch (e: Throwable) {
            // Ignore
        }
    }

    @Keep
    fun show(activity: Activity) {
        // isStaticAd starts true, is cleared by load with non-VAST markup and set again by VAST
        // and bidding loads, which therefore display through showAd.
        if (isStaticAd.get()) {
            showAd(activity)
        } else {
            try {
                if (isLoaded.get() && (System.currentTimeMillis() / 1000) - loadTimestamp < dynamicAdTimeOut) {
                    activityRef = WeakReference(activity)

                    // The callback is assigned again on every show so the launcher reports to this
                    // instance.
                    fullScreenAd?.callback = RewardedAdCallback(this@CrackleRtbRewardedAd)

                    fullScreenAd?.showAd(activity)
                } else {
                    isLoaded.set(false)
                    loadTimestamp = 0
                    listener?.onAdFailedToDisplay("Ad Expired Error")
                    ErrorLogger.logError(
                        impressionUrl,
                        "Sdk Ver: 2.2.13 Ad Expired Error",
                        demandPartner
                    )
                }
            } catch (e: Throwable) {
                listener?.onAdFailedToDisplay(e.message.toString())
            }
        }
    }


    @Keep
    fun load(context: Context, adm: String) {
        try {
            if (isLoaded.get()) {
                if ((System.currentTimeMillis() / 1000) - loadTimestamp < dynamicAdTimeOut) {
                    listener?.onAdLoadSucceeded(
                        AdDataFullScreen(1.0, "USD")
                    )
                    return
                }
            }
            this@CrackleRtbRewardedAd.context = context
            adMarkup = adm
            // Clearing bidResponse makes prepareDirectAd report price 0.0 and keep the current
            // timeout.
            bidResponse = null

            // Detection is a plain substring match that needs the trailing space, so markup
            // starting with "<VAST>" takes the direct route.
            if (adm.contains("<VAST ")) {
                isStaticAd.set(true)
                // This scope is not tied to any lifecycle, so the VAST load runs to completion
                // even if the caller goes away.
                CoroutineScope(Dispatchers.IO).launch {
                    with(RewardedAdVastLoader(this@CrackleRtbRewardedAd)) { load() }
                }
            } else {
                isStaticAd.set(false)
                prepareDirectAd()
            }
        } catch (e: Throwable) {
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }
}
