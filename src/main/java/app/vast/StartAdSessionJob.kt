/*
 * Starts OMID tracking for the video and schedules a visibility check. When OMID is active, the
 * partner, configuration and context are created once per video and reused. Each call replaces any
 * running session with a new one on the web view, whose media events the pause, resume and
 * complete jobs use. The DelayedCheck runs whether or not OMID is active.
 */
package app.vast

import app.visibility.DelayedCheck
import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import com.iab.omid.library.crackletech.adsession.media.Position
import com.iab.omid.library.crackletech.adsession.media.VastProperties
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * Starts an OMID ad session for the video when OMID is active (making its partner and session
 * context the first time), then starts a
 * 2s [DelayedCheck] on its web view.
 */
internal fun startAdSessionJob(video: ShowFullScreenVideo, skip: Any) {
    // Any failure ends the job silently, and steps after the failing one, including the
    // DelayedCheck, are skipped.
    try {
        if (Omid.isActive() && video.partner == null) {
            video.partner = Partner.createPartner("crackletech", "1.5.2")
            // Video creative, one-pixel impression, and native owner for both impressions and
            // media events.
            video.adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO, ImpressionType.ONE_PIXEL, Owner.NATIVE, Owner.NATIVE, false
            )
            video.adSessionContext = AdSessionContext.createHtmlAdSessionContext(video.partner, video.webView, "", null)
        }
        // A separate check rather than else, so first-time setup carries on into starting a
        // session.
        if (Omid.isActive() && video.partner != null) {
            // Finishing first keeps at most one session per video.
            if (video.adSession != null) {
                video.adSession?.finish()
                video.adSession = null
            }
            video.adSession = AdSession.createAdSession(
                video.adSessionConfiguration,
                video.adSessionContext
            )
            video.adSession?.registerAdView(video.webView)
            video.adEvents = AdEvents.createAdEvents(video.adSession)
            video.mediaEvents = MediaEvents.createMediaEvents(video.adSession)
            video.adSession?.start()
            // skip is the skip offset, e.g. 5 gives 5.0f. A value that is not a Number throws
            // after start(), so loaded() is not sent.
            val props = VastProperties.createVastPropertiesForSkippableMedia(
                (skip as Number).toFloat(),
                false,
                Position.STANDALONE
            )
            video.adEvents?.loaded(props)
        }
        // A null web view throws here and is caught.
        DelayedCheck(video.webView!!, AdWebViewListener(video), 2000L).start()
    } catch (e: Throwable) {

    }
}
