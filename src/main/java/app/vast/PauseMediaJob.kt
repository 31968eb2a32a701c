package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * Pauses the video's OMID media events, ignoring failures.
 */
internal fun pauseMediaJob(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.pause() }
}
