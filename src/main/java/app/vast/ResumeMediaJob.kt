package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * Resumes the video's OMID media events, ignoring failures.
 */
internal fun resumeMediaJob(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.resume() }
}
