package tech.jalvalor.fairbid

import android.content.Context
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.rewarded.RewardedListener
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedLoadListener(
    private val eCPM: Double,
    private val adKey: String,
    private val context: Context,
    private val ssp0: ZZS15,
    private val maxBannerRetryCount: Int,
    private val adKeyTag: String,
    private val adKey1: CrackleAdListener
) :
    RewardedListener {
    override fun onAvailable(placementId: String) {
        val crackleAd = CrackleAd(eCPM, 0, 0)
        if (AdMediationManager.isMediationEnabled() && Rewarded.isAvailable(adKey).not()) {
            AdMediationManager.renderWhenReady(
                "ssp=s15&core=1.2.0&sv=${ssp0.sdkVersion}&av=1.2.0.0",
                maxBannerRetryCount,
                { ->
                    Rewarded.isAvailable(adKey)
                },
                { adsCount ->
                    AdMediationManager.addAdToQueue(
                        context.applicationContext,
                        ssp0.name,
                        AdFormat.R,
                        adKey,
                        adsCount,
                        adKeyTag,
                        crackleAd,
                        ""
                    )
                },
                { ->
                    adKey1.onAdFailedToLoad(ssp0.internalErrorMsg)
                },
                { ->
                    adKey1.onAdLoaded(eCPM)
                },
                { ->
                })
        } else {
            AdMediationManager.addAdToQueue(
                context.applicationContext,
                ssp0.name,
                AdFormat.R,
                adKey,
                maxBannerRetryCount.let {
                    if (it <= 0) {
                        230
                    } else {
                        it
                    }
                },
                adKeyTag,
                crackleAd,
                ""
            )
            adKey1.onAdLoaded(eCPM)
        }
    }

    override fun onCompletion(placementId: String, completed: Boolean) {
    }

    override fun onUnavailable(placementId: String) {
        ZZS15.isRewardedAdCalled.set(false)
        adKey1.onAdFailedToLoad(ssp0.internalErrorMsg)
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
    }

    override fun onClick(placementId: String) {
    }

    override fun onHide(placementId: String) {
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
    }

    override fun onRequestStart(placementId: String, requestId: String) {
    }

}
