/*
 * Fires lists of tracking URLs in the background after substituting placeholders. Each URL gets
 * its own coroutine in a new IO-dispatcher scope that nothing waits on, so every method returns at
 * once and no result ever reaches the caller.
 */
package app.vast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.vast.TrackingEvent

internal object TrackerUrlHelper {

    fun fireTrackingUrls(urls: List<String>) {
        try {
            for (url in urls) {
                // Each URL reads the clock separately, so a query such as t=$TS becomes t followed
                // by the current epoch milliseconds at that moment.
                val fireUrl = url.replace("\$TS", "${System.currentTimeMillis()}")
                CoroutineScope(Dispatchers.IO).launch {
                    // This path uses UrlCheckRetryJob, while fireUrls uses UrlCheckJob.
                    UrlCheckRetryJob(fireUrl).run()
                }
            }
        } catch (_: Throwable) {
            // Ignore
        }
    }

    fun fireUrls(urls: List<String>) {
        try {
            for (url in urls) {
                val fireUrl = url.replace("\$TS", "${System.currentTimeMillis()}")
                CoroutineScope(Dispatchers.IO).launch {
                    UrlCheckJob(fireUrl).run()
                }
            }
        } catch (_: Throwable) {
            // Ignore
        }
    }

    fun fireErrorUrls(urls: List<String>, code: Int) {
        try {
            val tmp = arrayListOf<String>()
            urls.forEach {
                // With code 900, a URL ending in err=[ERRORCODE] becomes err=900; the results then
                // go through fireUrls.
                tmp.add(it.replace("[ERRORCODE]", "$code"))
            }
            fireUrls(tmp)
        } catch (_: Throwable) {
            // Ignore
        }
    }

    fun fireImpressions(imps: List<TrackingEvent>) {
        try {
            for (imp in imps) {
                // Impressions go through PixelFireJob, which skips empty URLs.
                val impUrl = imp.url.replace("\$TS", "${System.currentTimeMillis()}")
                CoroutineScope(Dispatchers.IO).launch {
                    PixelFireJob(impUrl).run()
                }
            }
        } catch (_: Throwable) {
            //Ignore
        }
    }

    fun trackEvents(urls: List<String>) = fireTrackingUrls(urls)
    fun trackUrls(urls: List<String>) = fireTrackingUrls(urls)
    fun trackUrl(urls: List<String>) = fireTrackingUrls(urls)
    fun fireTrackers(urls: List<String>) = fireTrackingUrls(urls)
    fun trackClicks(urls: List<String>) = fireUrls(urls)
    fun fireClickTrackers(urls: List<String>) = fireUrls(urls)
    fun fireClickUrls(urls: List<String>) = fireUrls(urls)
    fun trackErrors(urls: List<String>, code: Int) = fireErrorUrls(urls, code)
    fun fireErrorTrackers(urls: List<String>, code: Int) = fireErrorUrls(urls, code)
    fun fire(urls: List<String>, code: Int) = fireErrorUrls(urls, code)
    fun trackImpressions(imps: List<TrackingEvent>) = fireImpressions(imps)
    fun fireImpressionTrackers(imps: List<TrackingEvent>) = fireImpressions(imps)
    fun fireImpressionUrls(imps: List<TrackingEvent>) = fireImpressions(imps)
}
