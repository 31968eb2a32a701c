/*
 * Loads and shows a full-screen ad, either by bidding with a floor price or from markup the caller
 * supplies. A bidding load takes the oldest queued response from RtbAdStatistics.queue and
 * finishes it through processBidResponse, or starts InterstitialAdLoader in the background. A
 * markup load sends VAST markup to loadInterstitial and builds any other markup into a
 * FullScreenLauncher through prepareHtmlAd. show then either launches ShowFullScreenVideo or uses
 * displayAd, depending on isHtmlAd. The fields loaded, loadTime and expiryTime decide whether an
 * ad is still valid, and every result goes to the listener present at that moment, so setListener
 * should come before load.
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
import app.vast.VastConstants as VastDefaults
import ads.rtb.tasks.ComponentOrderComparator as AdCreativePriorityComparator
import ads.rtb.tasks.InterstitialAdListenerImpl as FullScreenCallback
import ads.rtb.tasks.FullScreenLauncher
import ads.rtb.tasks.InterstitialAdEventListener
import ads.rtb.tasks.InterstitialAdLoader
import ads.rtb.tasks.loadInterstitial
import ads.rtb.tasks.PriorityLookup as PriorityKeySelector
import ads.rtb.tasks.TrackerValueSelector as SecondaryKeySelector
import ads.rtb.tasks.CreativeOrderComparator as VastTrackerPriorityComparator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ErrorLogger
import rtb.RtbAdErrors
import rtb.RtbAdStatistics
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.VastData
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class CrackleRtbInterstitialAd {

	// Ad Data
	internal var loadTime = 0L
	/**
	 * Together with loadTime (epoch seconds) and expiryTime (seconds), this decides validity: an
	 * ad counts only while now - loadTime < expiryTime.
	 */
	internal val loaded = AtomicBoolean(false)
	/**
	 * Defaults to 3600 seconds and is replaced by the response's expiryTime when one exists. For
	 * example, with loadTime 1000 the ad is valid until second 4599 and expired from 4600.
	 */
	private var expiryTime = 3600
	internal val isShowing = AtomicBoolean(false)
	internal val isClicked = AtomicBoolean(false)
	/**
	 * Built by RtbAdStatistics.buildUrl from the bid's impression tracker, and passed as the first
	 * argument to every ErrorLogger.log call in this class.
	 */
	internal var impressionTrackerUrl = ""
	var bidResponse: BidResponse? = null
	internal var listener: CrackleRtbInterstitialAdListener? = null

	/**
	 * Raw markup, taken from the bid response or from the caller; it is quoted in error logs and,
	 * on the non-VAST path, given to FullScreenLauncher.
	 */
	internal var adm = ""


	internal var demandPartner = ""

	// HTML Ad
	internal val isHtmlAd = AtomicBoolean(true)
	/**
	 * Held weakly, so a retained ad does not keep the activity from being garbage collected.
	 */
	internal var activityRef: WeakReference<Activity>? = null
	/**
	 * Assigned only by prepareHtmlAd, and used by show only while isHtmlAd is false.
	 */
	var displayAd: FullScreenLauncher? = null


	/**
	 * Starting the video activity is posted to the main looper through this handler.
	 */
	private val mainHandler = Handler(Looper.getMainLooper())
	/**
	 * Stored by each load; prepareHtmlAd dereferences it with !!, so a null context becomes a load
	 * failure with code 1001.
	 */
	var context: Context? = null

	// Video Ad Data
	var vastData: VastData? = null
	internal var mediaFiles: List<MediaFile>? = null
	internal var companionAds: List<CompanionAd>? = null
	private val mediaLink = ""
	private val clickThroughLink = ""
	private val trackingLink = ""
	internal var adUnitId = ""
	internal var adQueue: List<Pair<Long, String>> = mutableListOf()

	// States
	internal val isDestroyed = AtomicBoolean(false)

	// Device-Information
	internal val deviceInfo =
		" Manufacturer: ${Build.MANUFACTURER} Brand: ${Build.BRAND} Model: ${Build.MODEL} Device: ${Build.DEVICE} Product: ${Build.PRODUCT} OS Version: ${Build.VERSION.RELEASE} ".trimIndent()


	@Keep
	constructor()

	/**
	 * The no-argument constructor leaves adUnitId empty, which the bidding load rejects with
	 * missingAdUnitId.
	 */
	@Keep
	constructor(adUnitId: String) {
		this.adUnitId = adUnitId
	}


	// Loading Ad //
	// Dynamic Bid
	@Keep
	fun load(context: Context, floorPrice: Double) {
		// The checks run in a fixed order: a still-valid ad succeeds first (even before the SDK
		// check), then SDK initialization, then the ad unit id. Any throwable is reported as code
		// 900 rather than thrown.
		try {
			// Return instantly if ad is already loaded
			if (loaded.get() && (System.currentTimeMillis() / 1000 - loadTime) < expiryTime) {
				listener?.onAdLoadSucceeded(AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: "USD"))
				return
			}

			//check if sdk is initialized
			if (!CrackleRtbSdk.initialized.get()) {
				listener?.onAdLoadFailed(AdError(-1, "SDK is not initialized"))
				return
			}

			//check if adUnitId is empty
			if (adUnitId.isEmpty()) {
				listener?.onAdLoadFailed(RtbAdErrors.missingAdUnitId)
				return
			}
			this.context = context
			isHtmlAd.set(true)
			//check adQueue for ad
			if (RtbAdStatistics.queue.isNotEmpty()) {
				// The queue is shared through RtbAdStatistics, and removeAt(0) consumes its oldest
				// entry for this ad.
				val queueResponse = RtbAdStatistics.queue.removeAt(0)

				bidResponse = queueResponse.bidResponse
				adm = bidResponse?.adm ?: ""
				demandPartner = bidResponse?.demandPartner ?: ""

				// make impTrackerUrl
				var impressionTracker = bidResponse?.impressionTracker ?: ""
				impressionTrackerUrl = RtbAdStatistics.buildUrl(impressionTracker)
				vastData = queueResponse.vastData
				// Success is reported synchronously here, before load returns.
				processBidResponse()

			} else {

				// Nothing queued, fetch the ad in the background
				ProcessLifecycleOwner.get().lifecycleScope
					.launch(Dispatchers.IO) { InterstitialAdLoader(context, this@CrackleRtbInterstitialAd, floorPrice).load(this) }
			}
		} catch (e: Throwable) {
			listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
			return
		}
	}

	// Dynamic Bid
	@Keep
	fun load(context: Context, adm: String) {
		try {
			// Return instantly if ad is already loaded
			if (loaded.get() && (System.currentTimeMillis() / 1000 - loadTime) < expiryTime) {
				// A cached markup ad always reports price 1.0 USD.
				listener?.onAdLoadSucceeded(AdDataFullScreen(1.0, "USD"))
				return
			}

			this.context = context
			this.adm = adm
			// With no bid response, prepareHtmlAd keeps the current expiryTime and reports price
			// 0.0 with currency "".
			bidResponse = null

			// VAST markup loads in the background, anything else is prepared as HTML
			if (adm.startsWith("<VAST ")) {
				isHtmlAd.set(true)
				CoroutineScope(Dispatchers.IO).launch { loadInterstitial(this@CrackleRtbInterstitialAd) }
			} else {
				isHtmlAd.set(false)
				prepareHtmlAd()
			}
		} catch (e: Throwable) {
			listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
			return
		}
	}


	@Keep
	fun isReady(): Boolean {
		// Expiry is not checked, so an expired ad still reports ready, and show then reports Ad
		// Expired Error.
		return loaded.get()
	}


	@Keep
	fun show(activity: Activity) {
		// isHtmlAd starts true, is set again by each bidding or VAST load, and is cleared by
		// non-VAST markup. Only that case shows through displayAd; every other load goes through
		// showAd.
		if (isHtmlAd.get()) {
			showAd(activity)
		} else {
			try {
				if (loaded.get() && (System.currentTimeMillis() / 1000 - loadTime) < expiryTime) {

					activityRef = WeakReference(activity)
					// Reassigned on every show, so display events are routed back to this ad.
					displayAd?.callback = FullScreenCallback(this@CrackleRtbInterstitialAd)
					displayAd?.showAd(activity)

				} else {
					// Resetting the state makes the next load fetch again instead of returning the
					// cached ad.
					loaded.set(false)
					loadTime = 0L
					listener?.onAdFailedToDisplay("Ad Expired Error")
					ErrorLogger.log(
						impressionTrackerUrl,
						"Sdk Ver: 2.2.13 Ad Expired Error",
						demandPartner
					)
				}
			} catch (e: Throwable) {
				listener?.onAdFailedToDisplay(e.message ?: "")
				ErrorLogger.log(
					impressionTrackerUrl,
					"Sdk Ver: 2.2.13 \nAdm is \n ${adm}\nError Is: ${e.message}",
					demandPartner
				)
				return
			}
		}
	}


	@Keep
	fun setListener(listener: CrackleRtbInterstitialAdListener) {
		try {
			// Only one listener is kept; each call replaces the previous one.
			this@CrackleRtbInterstitialAd.listener = listener
		} catch (e: Throwable) {
			return
		}

	}


	// VAST Interstitial ad
	internal fun processBidResponse() {
		try {
			loaded.set(true)
			loadTime = System.currentTimeMillis() / 1000
			expiryTime = bidResponse?.expiryTime ?: expiryTime
			listener?.onAdLoadSucceeded(AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: ""))

			//process trackers
			val priorityOrderType = VastDefaults.priorityPairs.withIndex().associate { (number, type) -> type to number }
			val creatives = vastData?.adCreative?.trackers?.sortedWith(
				compareBy(PriorityKeySelector(priorityOrderType), SecondaryKeySelector)
			)

			creatives?.let {
				it.firstOrNull()
			}

			//Sort Media files by priority
			val pairsPriorityType = VastDefaults.supportedMediaTypes.withIndex().associate { (number, type) -> type to number }
			mediaFiles =vastData?.mediaFiles?.sortedWith(VastTrackerPriorityComparator(pairsPriorityType))?.toList()
			companionAds = vastData?.companionAds?.sortedWith(AdCreativePriorityComparator(pairsPriorityType))?.toList()


			if (VastDefaults.supportedMediaTypes.contains(mediaFiles?.getOrNull(0)?.mediaType) && (mediaFiles?.getOrNull(
					0
				)?.url != null && mediaFiles?.getOrNull(
					0
				)?.url != "")
			) {
				mediaFiles!![0].url!!
			}

			if (companionAds?.getOrNull(0)?.resource != null) {
				companionAds!![0].resource!!
			}
		} catch (e: Throwable) {
			// loaded is already true and success already reported, so a failure here is only
			// logged and the ad stays loaded.
			ErrorLogger.log(
				impressionTrackerUrl,
				"Sdk Ver: 2.2.13 \nAdm is \n ${adm}\nError Is: ${e.message}",
				demandPartner
			)
		}

	}

	private fun showAd(activity: Activity) {
		try {
			if (loaded.get() && (System.currentTimeMillis() / 1000 - loadTime) < expiryTime) {

				activityRef = WeakReference(activity)

				// Ad logic
				mainHandler.post { launchFullScreenVideo(activity, this@CrackleRtbInterstitialAd) }
			} else {
				// Expiry clears the loaded state so that a later load fetches a new ad.
				loaded.set(false)
				loadTime = 0L
				listener?.onAdFailedToDisplay("Ad Expired Error")
				ErrorLogger.log(
					impressionTrackerUrl,
					"Sdk Ver: 2.2.13 Ad Expired Error",
					demandPartner
				)
			}
		} catch (e: Throwable) {
			listener?.onAdFailedToDisplay(e.message ?: "")
			ErrorLogger.log(
				impressionTrackerUrl,
				"Sdk Ver: 2.2.13 \nAdm is \n ${adm}\nError Is: ${e.message}",
				demandPartner
			)
		}
	}


	internal fun prepareHtmlAd() {
		try {
			// The launcher is built before loaded is set, so a failure here leaves the ad
			// unloaded.
			displayAd = FullScreenLauncher(context!!, adm)

			loaded.set(true)
			loadTime = System.currentTimeMillis() / 1000
			expiryTime = bidResponse?.expiryTime ?: expiryTime
			listener?.onAdLoadSucceeded(AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: ""))

		} catch (e: Throwable) {
			listener?.onAdLoadFailed(AdError(1001, e.message.toString()))
			ErrorLogger.log(
				impressionTrackerUrl,
				"Sdk Ver: 2.2.13 \nAdm is \n ${adm}\nError Is: ${e.message}",
				demandPartner
			)
		}
	}


	companion object {
		/**
		 * Passes vastData and the current orientation as extras. The overrides and eventListener
		 * are static fields on ShowFullScreenVideo, so all ads share them, and an override is
		 * written only when the link is non-empty.
		 */
		private fun launchFullScreenVideo(activity: Activity, ad: CrackleRtbInterstitialAd) {
			val intent = Intent(
				activity,
				ShowFullScreenVideo::class.java
			)
			intent.putExtra("vast_data", ad.vastData)
			intent.putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)
			//add overrides
			if (ad.mediaLink != "") {
				ShowFullScreenVideo.mediaLinkOverride = ad.mediaLink
			}
			if (ad.clickThroughLink != "") {
					ShowFullScreenVideo.clickThroughOverride = ad.clickThroughLink
			}
			if (ad.trackingLink != "") {
					ShowFullScreenVideo.trackingLinkOverride = ad.trackingLink
			}

			//set event listener
			ShowFullScreenVideo.eventListener = InterstitialAdEventListener(ad)
			activity.startActivity(intent)
		}
	}

}
