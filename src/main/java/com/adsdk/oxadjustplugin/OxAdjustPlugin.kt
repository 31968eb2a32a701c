/*
 * Forwards app events and ad revenue to the Adjust SDK, and reads attribution values cached in
 * AttributionStore. trackEvent is the entry point: the event_type int in the bundle routes to
 * _trackEvent, which looks up a token in the manager's Adjust token map and sends the bundle
 * entries as callback parameters, to _trackAdRevenue, which builds an AdjustAdRevenue from known
 * bundle keys, or to both. The attribution getters return a stored value, or else start an
 * asynchronous Adjust query that saves its answer for a later call.
 */
package com.adsdk.oxadjustplugin

import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustEvent
import com.adsdk.android.ads.OxAdSdkManager
import com.adsdk.android.ads.OxAdjustTokens

import attribution.AttributionStore

object OxAdjustPlugin {
    private const val PARAM_KEY_AD_FORMAT = "ad_format"
    private const val PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier"
    private const val PARAM_KEY_AD_UNIT_ID = "ad_unit_id"
    private const val PARAM_KEY_NETWORK = "networkName"
    private const val PARAM_KEY_VALUE = "value"
    private const val PARAM_KEY_CURRENCY = "currency"
    private const val PARAM_KEY_PLACEMENT = "placement"

    private const val PARAM_KEY_REVENUE = "revenue"
    /**
     * Holds the same key string as PARAM_KEY_AD_UNIT_IDENTIFIER, and _trackAdRevenue reads the ad
     * unit through this constant.
     */
    private const val PARAM_KEY_UNIT = "adUnitIdentifier"
    private const val PARAM_KEY_ADFORMAT = "adformat"
    private const val AD_MEDIATION = "mediation"
    private const val ADJUST_EVENT_TYPE = "event_type"
    var callback: Callback? = null

    /**
     * Does nothing; ad revenue is tracked through [trackEvent].
     */
    fun trackAdRevenue(mediation: String, bundle: Bundle?) {
    }

    /**
     * Provide data to the Adjust SDK to track the event
     * [event] the event name, mapped to its Adjust token.
     * [bundle] the event data; its event type selects event tracking, ad revenue tracking or both.
     */

    fun trackEvent(event: String, bundle: Bundle?) {
        // With a null bundle, or one without an event_type int, the type stays 0 and no branch
        // below runs, so nothing is tracked. The mediation value falls back to "Max" when its key
        // is absent.
        var adjustEventType = 0
        var adMediation = "Max"
        bundle?.let {
            adjustEventType = it.getInt(ADJUST_EVENT_TYPE);
            adMediation = it.getString(AD_MEDIATION, "Max");
        }

        // Type 1 sends only the event, 2 only the ad revenue, and 3 sends both, event first. Any
        // other value is ignored.
        when (adjustEventType) {
            1 -> {
                _trackEvent(event, bundle)
            }
            2 -> {
                _trackAdRevenue(adMediation, bundle)
            }
            3 -> {
                _trackEvent(event, bundle)
                _trackAdRevenue(adMediation, bundle)
            }

        }

    }

    private fun _trackEvent(event: String, bundle: Bundle?) {
        val adjustTokens: OxAdjustTokens? =
            OxAdSdkManager.getInstance().adEventCallback.adjustTokens
        // A null token set does nothing. For an empty map, the return inside the inline let leaves
        // _trackEvent without sending anything.
        adjustTokens?.let {
            val adjustTokenMap = it.adjustTokenMap
            if (adjustTokenMap.isEmpty()) return
            // Get the token for the event
            val token: String? = adjustTokenMap[event]
            // An event with no token, or an empty one, is logged and dropped. For example, a name
            // missing from the map never reaches Adjust.
            if (TextUtils.isEmpty(token)) {
                Log.w(
                    "OxAdSdk",
                    "The token of event $event isn't provided.So it will not be tracked to Adjust"
                )
                return
            }
            val adjustEvent = AdjustEvent(token)
            bundle?.let {
                // The keys of value and currency are not sent as callback parameters
                for (key in it.keySet()) {
                    if (PARAM_KEY_VALUE == key || PARAM_KEY_CURRENCY == key) {
                        continue
                    }
                    // Each remaining entry is turned into a string, so a null value is sent as the
                    // text null. The routing keys event_type and mediation, if present, are passed
                    // on as callback parameters too.
                    val param = "${it.get(key)}"
                    if (!TextUtils.isEmpty(param)) {
                        adjustEvent.addCallbackParameter(key, param)
                    }
                }
            }
            Adjust.trackEvent(adjustEvent)
        }
    }

    /**
     * Create an ad revenue object for provide data to the Adjust SDK to track the ad revenue from AppLovin MAX or Admob
     * @param adMediation is AppLovin Max or Admob
     * [adRevenueBundle] the bundle is data from AppLovin Max or Admob
     * Send data to Adjust
     */
    private fun _trackAdRevenue(adMediation: String, adRevenueBundle: Bundle?) {
        // The source is chosen by an exact, case-sensitive match. Only "Max" gives
        // applovin_max_sdk, while "Admob", "max" or any other text gives admob_sdk.
        val adjustAdRevenue: AdjustAdRevenue =
            AdjustAdRevenue(if (adMediation == "Max") "applovin_max_sdk" else "admob_sdk")
        adRevenueBundle?.let {
            // Revenue is set only when both keys exist. Bundle.getDouble yields 0.0 if the revenue
            // entry is not a double.
            if (it.containsKey(PARAM_KEY_REVENUE) && it.containsKey(PARAM_KEY_CURRENCY)) {
                adjustAdRevenue.setRevenue(
                    it.getDouble(PARAM_KEY_REVENUE),
                    it.getString(PARAM_KEY_CURRENCY)
                )
            }

            if (it.containsKey(PARAM_KEY_UNIT)) {
                adjustAdRevenue.setAdRevenueUnit(it.getString(PARAM_KEY_UNIT))
            }

            if (it.containsKey(PARAM_KEY_NETWORK)) {
                adjustAdRevenue.setAdRevenueNetwork(it.getString(PARAM_KEY_NETWORK))
            }

            if (it.containsKey(PARAM_KEY_PLACEMENT)) {
                adjustAdRevenue.setAdRevenuePlacement(it.getString(PARAM_KEY_PLACEMENT))
            }

            // The two partner parameters are added only for the Max source, copying adformat into
            // ad_format and the ad unit into ad_unit_id.
            if (it.containsKey(PARAM_KEY_ADFORMAT) && adMediation == "Max") {
                adjustAdRevenue.addPartnerParameter(
                    PARAM_KEY_AD_FORMAT,
                    it.getString(PARAM_KEY_ADFORMAT)
                )
            }
            if (it.containsKey(PARAM_KEY_UNIT) && adMediation == "Max") {
                adjustAdRevenue.addPartnerParameter(
                    PARAM_KEY_AD_UNIT_ID,
                    it.getString(PARAM_KEY_UNIT)
                )
            }


            // Keys other than the five read above become callback parameters, so adformat,
            // event_type and mediation are sent this way as well.
            for (key in it.keySet()) {
                if (!(PARAM_KEY_REVENUE == key || PARAM_KEY_CURRENCY == key || PARAM_KEY_UNIT == key || PARAM_KEY_NETWORK == key || PARAM_KEY_PLACEMENT == key)) {
                    val param = "${it.get(key)}"
                    if (!TextUtils.isEmpty(param)) {
                        adjustAdRevenue.addCallbackParameter(key, param)
                    }
                }
            }
        }
        // Runs even when the bundle is null, and then sends an ad revenue record that carries only
        // its source.
        Adjust.trackAdRevenue(adjustAdRevenue);

    }


    /**
     * Returns the stored adid, or an empty string while it is fetched from the Adjust SDK
     */
    fun getAdidByAttribution(): String {
        try {
            val managerInstance = OxAdSdkManager.getInstance()
            val context = managerInstance.context;

            // A stored, non-empty adid is returned directly. Otherwise Adjust.getAdid is asked
            // asynchronously, its non-empty answer is saved for a later call, and this call
            // returns an empty string.
            val adid: String? =
                AttributionStore.getInstance(context).getAdid()
            if (!TextUtils.isEmpty(adid)) {
                return adid!!
            }
            Adjust.getAdid { s: String? ->
                if (s != null && !TextUtils.isEmpty(s)) {
                    AttributionStore.getInstance(context).setAdid(s)
                }
            }
        } catch (e: java.lang.Exception) {
            // Any exception from the manager or store lookup is printed, and the method falls
            // through to return an empty string.
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the stored campaign, or an empty string while it is fetched from the Adjust SDK
     */
    val campaignByAttribution: String
        get() {
            try {
                val managerInstance = OxAdSdkManager.getInstance()
                val context = managerInstance.context;
                // Follows the same cache-then-fetch order as getAdidByAttribution. The first read
                // without a stored campaign returns an empty string, and a non-empty campaign from
                // the attribution callback is stored for the next read.
                val campaignStored: String? =
                    AttributionStore.getInstance(context).getCampaign()
                if (!TextUtils.isEmpty(campaignStored)) {
                    return campaignStored!!
                }
                Adjust.getAttribution { adjustAttribution: AdjustAttribution ->
                    val campaign = adjustAttribution.campaign
                    if (campaign != null && !TextUtils.isEmpty(campaign)) {
                        AttributionStore.getInstance(context).setCampaign(campaign)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }

    /**
     * Returns the stored network, or an empty string while it is fetched from the Adjust SDK
     */
    val networkByAttribution: String
        get() {
            try {
                val managerInstance = OxAdSdkManager.getInstance()
                val context = managerInstance.context;
                // Works like campaignByAttribution but for the network. Each getter starts its own
                // getAttribution request when its value is missing.
                val networkStored: String? =
                    AttributionStore.getInstance(context).getNetwork()
                if (!TextUtils.isEmpty(networkStored)) {
                    return networkStored!!
                }
                Adjust.getAttribution { adjustAttribution: AdjustAttribution ->
                    val network = adjustAttribution.network
                    if (network != null && !TextUtils.isEmpty(network)) {
                        AttributionStore.getInstance(context).setNetwork(network)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }
}
