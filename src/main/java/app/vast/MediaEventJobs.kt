package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/** Reports the start of playback ([duration] in seconds, volume on) to the video's OMID media events, ignoring failures. */
internal fun startEvent(video: ShowFullScreenVideo, duration: Double) {
    runCatching { video.mediaEvents?.start(duration.toFloat(), 1f) }
}

/** Reports the third quartile to the video's OMID media events, ignoring failures. */
internal fun thirdQuartileEvent(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.thirdQuartile() }
}

/** Reports a skip to the video's OMID media events, ignoring failures. */
internal fun skipClicked(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.skipped() }
}

/** Reports the sound turned back on to the video's OMID media events, ignoring failures. */
internal fun unMuteEvent(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.volumeChange(1f) }
}
