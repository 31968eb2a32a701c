package app.vast

import tech.jalvalor.cracklertbsdk.vast.VastData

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

/** The parser's entry: the ad of [parser]'s document, wrappers followed (at most 5 documents). */
internal suspend fun loadVastData(parser: VastParser) = parser.adPollJob() as VastData?
