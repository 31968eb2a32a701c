/*
 * Picks a cached ad from AdCacheRegistry.cachedAds for a request. An ad qualifies only if its eCpm
 * is at least the floor price and its expiry is still later than now. Lookups try the same type
 * and placement first, then the same type with any placement; for banners they then try the
 * requested format name with a normal-banner ssp. Every method logs any throwable and returns null
 * or false.
 */
package app.ads

import app.ads.AdCache as AdCacheRegistry
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo

object AdKeyBuilder {

    fun getAdFromCache(
        adUnitInfo: AdUnitInfo,
        floorPrice: Double
    ): CachedAd? {
        try {
            val cachedAds = AdCacheRegistry.cachedAds

            // firstOrNull takes the first qualifying ad in list order, not the highest eCpm. With
            // a floor of 1.5, an ad at exactly 1.5 qualifies, but one expiring at this very
            // millisecond does not.
            var ad: CachedAd? = cachedAds.firstOrNull {
                it.adUnitInfo.format == adUnitInfo.format &&
                        it.adUnitInfo.placement == adUnitInfo.placement &&
                        it.crackleAd.eCpm >= floorPrice &&
                        it.expiryTime > System.currentTimeMillis()
            }


            // No exact placement match: fall back to any unexpired ad of the same type
            if (ad == null) {
                ad = cachedAds.firstOrNull {
                    it.adUnitInfo.format == adUnitInfo.format &&
                            it.crackleAd.eCpm >= floorPrice &&
                            it.expiryTime > System.currentTimeMillis()
                }
            }

            return ad
        } catch (ex: Throwable) {
            ErrorLogger.sendErrorLog(ex.stackTraceToString(), "getAdFromCacheList_EXCEPTION")
        }

        return null
    }

    fun getBannerAdFromCache(
        adUnitInfo: AdUnitInfo,
        floorPrice: Double,
        adFormat: AdFormat,
    ): CachedAd? {
        try {
            // A regular match takes precedence over the format-based search below.
            val ad = getAdFromCache(adUnitInfo, floorPrice)
            if (ad != null) return ad;

            val cachedAds = AdCacheRegistry.cachedAds

            val bannerAd: CachedAd? = cachedAds.firstOrNull {
                isNormalBannerAdCall(it.ssp, adUnitInfo) &&
                        it.adUnitInfo.format ==
                        adFormat.name &&
                        it.crackleAd.eCpm >= floorPrice &&
                        it.expiryTime > System.currentTimeMillis()
            }

            return bannerAd
        } catch (ex: Throwable) {
            ErrorLogger.sendErrorLog(ex.stackTraceToString(), "getBannerAdFromCacheList_EXCEPTION")
        }

        return null
    }

    fun isNormalBannerAdCall(sspName: String, adUnitInfo: AdUnitInfo): Boolean {
        try {
            // The ssp is looked up in the requesting unit's settings, not in the cached ad's
            // settings; an ssp not listed there falls back to the configured normalBannerDefault.
            val sspItem =
                adUnitInfo.sspSettings.items.find { it.sspName == sspName } ?: return AdCacheRegistry.config.normalBannerDefault
            return sspItem.isNormalBanner
        } catch (ex: Throwable) {
            ErrorLogger.sendErrorLog(
                ex.stackTraceToString(),
                "isNormalBannerAdCallForBanner_EXCEPTION"
            )
        }

        return false;
    }
}
