package app.vast

/**
 * Calls [parseAds] until it succeeds or [depth] reaches 5, then returns [ad].
 */
private suspend fun VastParser.adPollJob(): Any? {
    while (depth < 5) {
        if (parseAds()) {
            break
        }
        depth++
    }
    return ad
}
