/*
 * Plugs format-specific loaders into the Google Mobile Ads mediation Adapter contract. Each load
 * call builds a new Admob*Adapter loader from the configuration and the load callback, stores it
 * in that format's field, and starts it at once with loadAd, so load results reach the SDK through
 * the callback the loader holds. Initialization reports success straight away. Both version
 * reports are taken from the running Mobile Ads SDK version, and the adapter version is a
 * repacking of it.
 */
package com.adsdk.customadapters.admob.admob2admob

import android.content.Context
import android.util.Log

import androidx.annotation.Keep

import com.adsdk.core.AdmobBannerAdapter
import com.adsdk.core.AdmobInterstitialAdapter
import com.adsdk.core.AdmobNativeAdapter
import com.adsdk.core.AdmobRewardedAdapter

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo

/**
 * AdMob mediation adapter that hands each ad format to its own loader.
 */
@Keep
open class AdmobMediationAdapter : Adapter() {
    companion object {
        const val TAG = "AdmobMediationAdapter"
    }

    /**
     * Holds only the latest banner loader, because each loadBannerAd call replaces it. The other
     * three fields follow the same rule for their formats.
     */
    private var bannerAdLoader: AdmobBannerAdapter? = null
    private var interstitialAdLoader: AdmobInterstitialAdapter? = null
    private var nativeAdLoader: AdmobNativeAdapter? = null
    private var rewardedAdLoader: AdmobRewardedAdapter? = null
    /**
     * Copies the three numbers of the SDK's own VersionInfo type into the mediation VersionInfo
     * type that the Adapter methods must return.
     */
    private fun com.google.android.gms.ads.VersionInfo.toAdapterVersion(): VersionInfo {
        return VersionInfo(majorVersion, minorVersion, microVersion)
    }

    override fun initialize(
        context: Context, initCompleteCallback: InitializationCompleteCallback,
        configurations: List<MediationConfiguration>
    ) {
        Log.d(TAG, "initialize");
        // The context and configurations are not read, so no per-network setup happens before
        // success is reported.
        initCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // apply runs loadAd on the new loader and still yields that loader, so the field is
        // assigned the started instance only after loadAd returns.
        bannerAdLoader = AdmobBannerAdapter(
            adConfiguration, callback
        ).apply {
            loadAd();
        }
    }

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        interstitialAdLoader = AdmobInterstitialAdapter(
            adConfiguration, callback
        ).apply {
            loadAd();
        }
    }

    override fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        nativeAdLoader = AdmobNativeAdapter(
            adConfiguration, callback
        ).apply {
            loadAd();
        }
    }

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        rewardedAdLoader = AdmobRewardedAdapter(
            adConfiguration, callback
        ).apply {
            loadAd();
        }
    }

    /**
     * Gets the SDK version information.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        return MobileAds.getVersion().toAdapterVersion()
    }

    /**
     * Gets the adapter version information.
     */
    override fun getVersionInfo(): VersionInfo {
        // Appends a zero part to the SDK version string, splits it on dots and drops trailing
        // empty parts. At least four parts are then needed to build a version.
        val versionString = "${getSDKVersionInfo()}.0"
        val splits = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (splits.size >= 4) {
            // Any part that is not a whole number makes toInt or parseInt throw
            // NumberFormatException out of this method, instead of reaching the 0.0.0 result.
            val major = splits[0].toInt()
            val minor = splits[1].toInt()
            // The third and fourth parts (and a fifth, if present) are packed into the micro version
            val build = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3])
            // For parts 20, 1, 3, 0 the build is 3*100+0 = 300. With a fifth part 7 it becomes
            // 300*100+7 = 30007.
            val revision =
                if (splits.size >= 5) build * 100 + Integer.parseInt(splits[4]) else build
            return VersionInfo(major, minor, revision)
        }
        val logString: String = String.format(
            "Unexpected adapter version format: %s. " +
                    "Returning 0.0.0 for adapter version.", versionString
        )
        // Fewer than four parts leads here, which logs a warning and reports 0.0.0.
        Log.w(TAG, logString)
        return VersionInfo(0, 0, 0)
    }

}
