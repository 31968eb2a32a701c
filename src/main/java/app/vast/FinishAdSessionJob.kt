package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * Finishes and clears the video's OMID ad session, ignoring failures.
 */
internal fun finishAdSessionJob(video: ShowFullScreenVideo) {
    runCatching {
        video.adSession?.finish()
        video.adSession = null
    }
}
