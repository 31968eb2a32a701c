package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * Reports completion to the video's OMID media events, ignoring failures.
 */
internal fun completeMediaJob(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.complete() }
}
