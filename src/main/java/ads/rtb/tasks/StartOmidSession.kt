/*
 * Opens an Open Measurement session for the video's WebView, but only when the OMID library is
 * active and verification script resources exist. Any previous session is finished first, so the
 * ad holds at most one, and the AdEvents and MediaEvents objects are built from the new session
 * before it starts. After start, a loaded event is sent with non-skippable, non-autoplay,
 * standalone VAST properties; any exception is swallowed.
 */
package ads.rtb.tasks

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import com.iab.omid.library.crackletech.adsession.media.Position
import com.iab.omid.library.crackletech.adsession.media.VastProperties
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

internal suspend fun startOmidSession(mrecVideo: CrackleRtbMrecVideo) {
    try {
        if (Omid.isActive()) {
            if (mrecVideo.verificationScriptResources != null) {
                // Finishing and nulling the old session stops its events from mixing with the new
                // one's.
                if (mrecVideo.adSession != null) {
                    mrecVideo.adSession?.finish()
                    mrecVideo.adSession = null
                }
                mrecVideo.adSession =
                    AdSession.createAdSession(mrecVideo.adSessionConfiguration, mrecVideo.adSessionContext)
                mrecVideo.adSession?.registerAdView(mrecVideo.webView)
                mrecVideo.adEvents = AdEvents.createAdEvents(mrecVideo.adSession)
                mrecVideo.mediaEvents = MediaEvents.createMediaEvents(mrecVideo.adSession)
                mrecVideo.adSession?.start()
                // The false argument marks the media as not autoplay.
                val vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(
                    false, Position.STANDALONE
                )
                mrecVideo.adEvents?.loaded(vastProperties)
            }
        }
    } catch (e: Throwable) {
    }
}
