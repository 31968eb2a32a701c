/*
 * Parses a VAST XML string with a pull parser into a VastData ad, and follows wrapper documents
 * one step per call. parseAds reads the document once, collecting ad fields in local variables.
 * Nested loops handle the Companion, AdVerifications, Linear and Icons blocks; each one moves the
 * same parser and eventType forward to its own closing tag, so the outer loop carries on right
 * after it. Once the read is done, depth decides whether a fresh VastData is built or only linear
 * tracking events are merged into the existing ad. When a VASTAdTagURI is found, xml is replaced
 * with the fetched target and parseAds must be called again; fetchWrapper runs loadVastData under
 * a five-minute timeout.
 */
package app.vast

import java.io.StringReader
import java.util.regex.Pattern
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import tech.jalvalor.cracklertbsdk.vast.AdCreative
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.ReadyCallback
import tech.jalvalor.cracklertbsdk.vast.Verification
import tech.jalvalor.cracklertbsdk.vast.VastData
import tech.jalvalor.cracklertbsdk.vast.VastTracker
import network.WrapperFetcher

/**
 * Holds state that lasts across parseAds calls: the current document text, a depth counter, and
 * the ad built so far; maxDuration caps the skip offset when the Linear element gives no
 * skipoffset attribute.
 */
class VastParser(vastXmlStr: String, val maxDuration: Int) {
    /**
     * Starts as the constructor text and is replaced by the result of WrapperFetcher.fetch each
     * time a wrapper URL is found, so each parseAds call reads the newest document.
     */
    var xml: String = vastXmlStr

    /**
     * When depth is 0, parseAds builds a new VastData; any other value makes it merge tracking
     * events into the existing ad instead.
     */
    var depth = 0
    /**
     * Null until the first parseAds call that runs with depth 0; every later step adds errors,
     * impressions and click trackings to this object through safe calls.
     */
    var ad: VastData? = null

    // Returns true once an inline ad is parsed, false after loading the next wrapper document into xml
    suspend fun parseAds(): Boolean {
        // Create factory and parser
        val factory = XmlPullParserFactory.newInstance()
        // Namespace awareness is on, but every getAttributeValue call passes a null namespace, so
        // attributes are matched by their local names only.
        factory.isNamespaceAware = true
        val parser: XmlPullParser = factory.newPullParser()

        // Set input
        parser.setInput(StringReader(xml))

        // Parse XML
        var eventType: Int = parser.eventType

        // These locals are fresh on every call, so values from one wrapper document reach the next
        // only through the ad field.
        var adSystem = ""
        var adTitle = ""
        var duration = ""
        // This default is always replaced with maxDuration or a computed value when a Linear
        // element is seen; it survives only when the document has no Linear element.
        var skipOffset = 30
        var wrapperUrl: String? = null
        var error: String? = null
        var clickThrough: String? = null
        var id = ""

        var impressions: MutableList<ReadyCallback> = mutableListOf()
        // Placeholder creative with no media files and a skip offset of 5; it stays in place when
        // the document has no Linear element.
        var linearCreativeObj =
            AdCreative("", emptyList(), 5, mutableMapOf())
        var companions: MutableList<MediaFile> = mutableListOf()
        var clickTrackings: MutableList<String> = mutableListOf()
        var icons: MutableList<CompanionAd> = mutableListOf()
        var adVerifications: MutableList<Verification> = mutableListOf()

        // Local function that captures parser, eventType and companions; it must be called while
        // the parser is on a Companion start tag, because the id, width and height attributes are
        // read from that tag first.
        fun trackCompanionAd() {
            val companion = MediaFile(
                id = parser.getAttributeValue(null, "id") ?: "",
                width = parser.getAttributeValue(null, "width") ?: "",
                height = parser.getAttributeValue(null, "height") ?: "",
                creativeType = "not_supported",
                staticResource = null,
                companionClickThrough = null,
                clickTrackings = mutableListOf(),
                iFrameResource = null,
                htmlResource = null,
                trackingEvents = null
            )
            // Keyed by the Tracking event attribute; a Tracking element with no event attribute is
            // filed under the empty-string key.
            val trackingEvents: MutableMap<String, MutableList<String>> = mutableMapOf()

            // Runs until the Companion end tag and writes every advance to the shared eventType,
            // so the outer loop's next() moves past that end tag rather than re-reading the
            // companion's children.
            loop@ while (eventType != XmlPullParser.END_TAG || parser.name != "Companion") {
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "StaticResource" -> {
                            // A missing creativeType attribute here gives an empty string, which
                            // replaces the "not_supported" default.
                            companion.creativeType = parser.getAttributeValue(null, "creativeType") ?: ""
                            // nextText reads the element text and leaves the parser on the
                            // matching end tag, so the next() at the bottom of the loop moves on
                            // to the following sibling.
                            companion.staticResource = parser.nextText().trim()
                        }

                        "IFrameResource" -> companion.iFrameResource = parser.nextText().trim()
                        "HTMLResource" -> companion.htmlResource = parser.nextText().trim()
                        "CompanionClickTracking" -> {
                            val clickTrackingID =
                                parser.getAttributeValue(null, "attributionsrc") ?: ""
                            // The attributionsrc value is added before the element's own URL, so
                            // each tracking element adds either one entry or two.
                            if (clickTrackingID.isNotEmpty()) {
                                companion.clickTrackings.add(clickTrackingID)
                            }
                            companion.clickTrackings.add(parser.nextText().trim())

                        }

                        "CompanionClickThrough" -> {
                            val companionClickThroughId =
                                parser.getAttributeValue(null, "attributionsrc") ?: ""
                            if (companionClickThroughId.isNotEmpty()) {
                                // The attributionsrc of a click-through goes into clickTrackings,
                                // while the element text becomes the click-through URL itself.
                                companion.clickTrackings.add(companionClickThroughId)
                            }
                            companion.companionClickThrough = parser.nextText().trim()
                        }

                        "Tracking" -> {
                            val companionTrackingEvent = parser.getAttributeValue(null, "event") ?: ""
                            val companionTrackingId =
                                parser.getAttributeValue(null, "attributionsrc") ?: ""
                            val companionTrackingUrl = parser.nextText().trim()
                            // getOrPut creates the list the first time an event name appears;
                            // repeated Tracking tags with the same event add to one list, with the
                            // URL first and any attributionsrc value second.
                            trackingEvents.getOrPut(companionTrackingEvent) { mutableListOf() }
                                .add(companionTrackingUrl)
                            if (companionTrackingId != "") {
                                trackingEvents.getOrPut(companionTrackingEvent) { mutableListOf() }
                                    .add(companionTrackingId.trim())
                            }
                        }
                    }
                }

                eventType = parser.next()
            }

            // Tracking events are attached only after the whole Companion block has been read, so
            // the list entry is complete when it is added.
            companion.trackingEvents = trackingEvents
            companions.add(companion)
        }

        // The outer loop reacts to start tags only; end tags and text are passed over by the
        // next() at the bottom of the loop.
        loop@ while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "Ad" -> id = parser.getAttributeValue(null, "id") ?: ""
                    "AdSystem" -> adSystem = parser.nextText() ?: ""
                    "AdTitle" -> adTitle = parser.nextText() ?: ""

                    "VASTAdTagURI" -> {
                       // A non-null wrapperUrl sends control down the fetch branch at the end of
                       // the call; the text is not trimmed here.
                       wrapperUrl = parser.nextText()
                    }

                    "Error" -> error = parser.nextText().trim()
                    "Impression" -> {
                        val impressionId = parser.getAttributeValue(null, "id") ?: ""
                        val impressionReportingId = parser.getAttributeValue(null, "attributionsrc") ?: ""
                        val impressionReportingUrl = parser.nextText().trim()
                        // Each Impression gives one ReadyCallback for its URL and, when an
                        // attributionsrc attribute is present, a second one with the same id.
                        impressions.add(ReadyCallback(impressionId, impressionReportingUrl))

                        if (impressionReportingId != "") {
                            impressions.add(
                                ReadyCallback(
                                    impressionId,
                                    impressionReportingId.trim()
                                )
                            )
                        }
                    }

                    "Companion" -> trackCompanionAd()

                    "AdVerifications" -> {
                        // Holds the Verification currently open; child elements seen while it is
                        // null, such as a stray JavaScriptResource, are dropped by the safe calls.
                        var verification: Verification? = null
                        // Starts on the AdVerifications start tag and ends on its end tag, moving
                        // the shared eventType forward just as trackCompanionAd does.
                        inner@ while (eventType != XmlPullParser.END_TAG || parser.name != "AdVerifications") {
                            if (eventType == XmlPullParser.START_TAG) {
                                when (parser.name) {
                                    "Verification" -> verification = Verification(
                                        vendor = parser.getAttributeValue(null, "vendor") ?: "",
                                        javaScriptResource = null,
                                        verificationParameters = null
                                    )

                                    "JavaScriptResource" -> verification?.javaScriptResource =
                                        parser.nextText()?.trim() ?: ""

                                    "VerificationParameters" -> verification?.verificationParameters =
                                        parser.nextText()
                                }
                            } else if (eventType == XmlPullParser.END_TAG && parser.name == "Verification" && verification != null) {
                                // Adding on the Verification end tag and then clearing the
                                // variable keeps any one verification from being added twice.
                                adVerifications.add(verification)
                                verification = null
                            }

                            eventType = parser.next()
                        }

                        // Adds a verification that was still open when the block ended.
                        if (verification != null) adVerifications.add(verification)
                    }

                    "Linear" -> {
                        // Tracking events and media files are gathered per Linear element; a later
                        // Linear element replaces linearCreativeObj as a whole.
                        val trackingEvents: MutableMap<String, MutableList<String>> = mutableMapOf()
                        val creativeList = mutableListOf<VastTracker>()
                        // Read while the parser is still on the Linear start tag, before the inner
                        // loop moves past it.
                        val skipOffsetAttr = parser.getAttributeValue(null, "skipoffset") ?: ""

                        // Every child start tag inside Linear is handled here, including ones
                        // nested in Creative sub-elements, until the Linear end tag is reached.
                        innerLoop@ while (eventType != XmlPullParser.END_TAG || parser.name != "Linear") {
                            when (eventType) {
                                XmlPullParser.START_TAG -> {
                                    when (parser.name) {
                                        "ClickThrough" -> {
                                            val clickThroughUrl =
                                                parser.getAttributeValue(null, "attributionsrc")
                                                    ?: ""
                                            // The last ClickThrough in the document wins, because
                                            // the value is assigned and not accumulated.
                                            clickThrough = parser.nextText().trim()

                                            if (clickThroughUrl != "") {
                                                clickTrackings.add(clickThroughUrl.trim())
                                            }
                                        }

                                        "Duration" -> {
                                            duration = parser.nextText() ?: ""
                                        }

                                        "Icons" -> {
                                            // Icons are collected in a local list and added to
                                            // icons only after the Icons end tag, so an
                                            // interrupted block adds nothing.
                                            val adIcons: MutableList<CompanionAd> = mutableListOf()

                                            var adIcon: CompanionAd? = null
                                            // This loop is nested inside the Linear loop and moves
                                            // the same eventType forward; when it ends, the parser
                                            // sits on the Icons end tag, and the Linear loop's
                                            // next() moves past it.
                                            inner@ while (eventType != XmlPullParser.END_TAG || parser.name != "Icons") {
                                                when (eventType) {
                                                    XmlPullParser.START_TAG -> {
                                                        when (parser.name) {
                                                            "Icon" -> adIcon = CompanionAd(
                                                                program = parser.getAttributeValue(null, "program")
                                                                    ?: "",
                                                                width = parser.getAttributeValue(null, "width") ?: "19",
                                                                height = parser.getAttributeValue(null, "height")
                                                                    ?: "15",
                                                                xPosition = parser.getAttributeValue(null, "xPosition")
                                                                    ?: "",
                                                                yPosition = parser.getAttributeValue(null, "yPosition")
                                                                    ?: "",
                                                                staticResource = "",
                                                                creativeType = "not_supported",
                                                                iconClickTrackings = mutableListOf(),
                                                                iconClickThrough = null
                                                            )

                                                            "IconClickTracking" -> {
                                                                val iconClickThroughThroughId =
                                                                    parser.getAttributeValue(null, "attributionsrc") ?: ""
                                                                val iconClickThroughThroughTracking = parser.nextText().trim()
                                                                // The tracking URL is added before its
                                                                // attributionsrc value, which is the opposite order
                                                                // from companion click tracking.
                                                                adIcon?.iconClickTrackings?.add(
                                                                    iconClickThroughThroughTracking
                                                                )

                                                                if (iconClickThroughThroughId.isNotEmpty()) {
                                                                    adIcon?.iconClickTrackings?.add(iconClickThroughThroughId)
                                                                }
                                                            }


                                                            "StaticResource" -> {
                                                                adIcon?.creativeType =
                                                                    parser.getAttributeValue(null, "creativeType") ?: ""
                                                                adIcon?.staticResource = parser.nextText()?.trim() ?: ""
                                                            }

                                                            "IconClickThrough" -> {
                                                                val iconClickThroughId =
                                                                    parser.getAttributeValue(null, "attributionsrc") ?: ""
                                                                val adIconClickThrough = parser.nextText().trim()
                                                                if (iconClickThroughId.isNotEmpty()) {
                                                                    adIcon?.iconClickTrackings?.add(
                                                                        iconClickThroughId
                                                                    )
                                                                }
                                                                adIcon?.iconClickThrough = adIconClickThrough
                                                            }
                                                        }
                                                    }

                                                    XmlPullParser.END_TAG -> {
                                                        // An icon is added only on its own end tag; a second
                                                        // Icon start tag before that replaces the pending
                                                        // one.
                                                        if (parser.name == "Icon" && adIcon != null) {
                                                            adIcons.add(adIcon)
                                                        }
                                                    }
                                                }

                                                eventType = parser.next()
                                            }

                                            // icons is local to this call and grows across Icons
                                            // blocks within one document.
                                            icons.addAll(adIcons)
                                        }

                                        "Tracking" -> {
                                            val trackingUrl =
                                                parser.getAttributeValue(null, "event") ?: ""
                                            val trackingAttr =
                                                parser.getAttributeValue(null, "attributionsrc")
                                                    ?: ""
                                            val uri = parser.nextText().trim()
                                            // Linear tracking lists are keyed by the event
                                            // attribute, even though the variable is named
                                            // trackingUrl; the element text is the URL that is
                                            // stored.
                                            trackingEvents.getOrPut(trackingUrl) { mutableListOf() }
                                                .add(uri)

                                            if (trackingAttr != "") {
                                                trackingEvents.getOrPut(trackingUrl) { mutableListOf() }
                                                    .add(trackingAttr.trim())
                                            }
                                        }

                                        "ClickTracking" -> {
                                            val trackingAttr =
                                                parser.getAttributeValue(null, "attributionsrc")
                                                    ?: ""
                                            val clickTrackingUrl = parser.nextText().trim()
                                            // Linear click tracking URLs go into the per-call
                                            // clickTrackings list, which is added to the ad after
                                            // the walk.
                                            clickTrackings.add(clickTrackingUrl)
                                            if (trackingAttr != "") {
                                                clickTrackings.add(trackingAttr.trim())
                                            }
                                        }

                                        "MediaFile" -> {
                                            val minBitrate =
                                                parser.getAttributeValue(null, "minBitrate")?.let {
                                                    it.toIntOrNull()
                                                }
                                            val maxBitrate =
                                                parser.getAttributeValue(null, "maxBitrate")?.let {
                                                    it.toIntOrNull()
                                                }

                                            // With minBitrate 500 and maxBitrate 1500, the bitrate
                                            // becomes (1500 + 500) / 2 = 1000. If either value is
                                            // missing or not a number, the bitrate attribute is
                                            // used instead, and 100 is used when that is absent
                                            // too.
                                            val mediaBitrate = if (minBitrate != null && maxBitrate != null) (maxBitrate + minBitrate) / 2 else (parser.getAttributeValue(
                                                null,
                                                "bitrate"
                                            )?.let {
                                                it.toIntOrNull()
                                            } ?: 100)

                                            // This id shadows the ad-level id for the length of
                                            // this branch only.
                                            val id = parser.getAttributeValue(null, "id") ?: ""
                                            val type = parser.getAttributeValue(null, "type") ?: ""
                                            val width =
                                                parser.getAttributeValue(null, "width")?.let {
                                                    it.toIntOrNull()
                                                } ?: 0
                                            val height =
                                                parser.getAttributeValue(null, "height")?.let {
                                                    it.toIntOrNull()
                                                } ?: 0
                                            val delivery = parser.getAttributeValue(null, "delivery")
                                                ?: "progressive"
                                            val uri = parser.nextText().trim()

                                            // Media files are kept in document order; nothing here
                                            // sorts or filters them by bitrate or size.
                                            creativeList.add(
                                                VastTracker(
                                                    id, type, delivery, mediaBitrate, width, height, uri
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                            eventType = parser.next()
                        }

                        // Parse the duration using regex
                        val regexForDuration = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?")
                        // The pattern needs exactly two digits for each of hours, minutes and
                        // seconds, and matches() requires the whole trimmed string to fit.
                        // "00:01:30.500" gives 90 seconds with the fraction ignored, while
                        // "1:30:00" does not match and leaves the duration at 0.
                        val durationResult = regexForDuration.matcher(duration.trim())

                        var parsedVideoDuration = 0

                        // duration is the raw nextText value; it is trimmed only for matching, and
                        // the untrimmed string is what gets stored in AdCreative.
                        if (duration != "" && durationResult.matches()) {

                            val hours = durationResult.group(1)?.let {
                                it.toIntOrNull()
                            } ?: 0
                            val minutes = durationResult.group(2)?.let {
                                it.toIntOrNull()
                            } ?: 0
                            val seconds = durationResult.group(3)?.let {
                                it.toIntOrNull()
                            } ?: 0
                            parsedVideoDuration = hours * 3600 + minutes * 60 + seconds
                        }
                        // maxDuration is the starting value; a skip attribute that matches neither
                        // the percentage form nor the time form leaves the offset at maxDuration.
                        skipOffset = maxDuration

                        // Without a skipoffset attribute, the offset is the smaller of maxDuration
                        // and the parsed duration: with maxDuration 15 and a 30-second video it
                        // becomes 15, and with no parseable duration it becomes 0.
                        if (skipOffsetAttr.isNotEmpty() && skipOffsetAttr != "") {
                            val skipPercentageRegex = Pattern.compile("(\\d+)%")
                            val skipPercentageMatch = skipPercentageRegex.matcher(skipOffsetAttr)

                            if (skipPercentageMatch.matches()) {
                                // Extract the percentage number
                                val percentage =
                                    skipPercentageMatch.group(1)?.let { it.toIntOrNull() }
                                if (percentage != null) {
                                    // The percentage is applied to the parsed duration in seconds:
                                    // "25%" of a 40-second video gives 10. With no parseable
                                    // duration, any percentage gives 0.
                                    skipOffset = (percentage * parsedVideoDuration / 100.0).toInt()
                                };
                            } else {
                                val skipTimeRegex =
                                    Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?")
                                val skipTimeMatch = skipTimeRegex.matcher(skipOffsetAttr)

                                if (skipTimeMatch.matches()) {
                                    val archived = skipTimeMatch.group(1)?.let {
                                        it.toIntOrNull()
                                    } ?: 0
                                    val minute = skipTimeMatch.group(2)?.let {
                                        it.toIntOrNull()
                                    } ?: 0
                                    val second = skipTimeMatch.group(3)?.let {
                                        it.toIntOrNull()
                                    } ?: 0
                                    val ms =
                                        skipTimeMatch.group(4)?.let { it.toIntOrNull() }
                                            ?: 0

                                    // ms / 1000 is integer division, so the fraction group of at
                                    // most three digits adds nothing: "00:00:05.750" gives 5.
                                    skipOffset = (minute * 60) + (archived * 3600) + second + ms / 1000
                                }
                            }
                        } else {
                            skipOffset = minOf(skipOffset, parsedVideoDuration)
                        }

                        // The AdCreative gets the skip offset and tracking events computed for
                        // this Linear element; at depth 0 it becomes the ad's creative.
                        linearCreativeObj =
                            AdCreative(
                                duration, creativeList, skipOffset, trackingEvents
                            )
                    }
                }
            }

            // Advancing here also steps past the end tag that a nested loop or nextText left the
            // parser on.
            eventType = parser.next()

        }

        // At depth 0 the ad is rebuilt from this document alone, and the impression, error and
        // click-tracking lists start empty and are filled from this call's locals below.
        if (depth == 0) {
            ad = VastData(
                id = id,
                adSystem = adSystem,
                wrapperUrl = wrapperUrl,
                adTitle = adTitle,
                impressions = mutableListOf(),
                errors = mutableListOf(),
                linearCreative = linearCreativeObj,
                icons = icons,
                companions = companions,
                clickThroughUrl = clickThrough,
                clickTrackings = mutableListOf(),
                verifications = adVerifications
            )
        } else {
            // A wrapped response only adds its tracking events to the ad parsed so far
            linearCreativeObj.trackingEvents?.forEach { (eventName, event) ->
                val trackingEventsMap: MutableMap<String, MutableList<String>> =
                    ad?.linearCreative?.trackingEvents ?: mutableMapOf()
                // Events from this document are appended to any list the existing ad already has
                // for the same event name.
                trackingEventsMap.getOrPut(eventName) { mutableListOf() }.addAll(event)
            }
        }

        if (error != null) {
            // Only the last Error element of the document is kept, because the error variable is
            // overwritten on each one.
            ad?.errors?.add(error)
        }
        // Impressions and click trackings are added whether or not this document is a wrapper, so
        // the ad collects them from every document it passes through.
        ad?.impressions?.addAll(impressions)
        ad?.clickTrackings?.addAll(clickTrackings)

        if (wrapperUrl == null) {
            // In the inline case, only non-empty lists and a non-null click-through replace what
            // the ad already holds, while duration and skipOffset are always overwritten.
            if (linearCreativeObj.mediaFiles?.isNotEmpty() == true) {
                ad?.linearCreative?.mediaFiles = linearCreativeObj.mediaFiles
            }

            if (clickThrough != null) {
                ad?.clickThroughUrl = clickThrough
            }

            if (icons.isNotEmpty()) {
                ad?.icons = icons
            }
            if (companions.isNotEmpty()) {
                ad?.companions = companions
            }

            if (adVerifications.isNotEmpty()) {
                ad?.verifications = adVerifications
            }
            ad?.linearCreative?.duration = duration

            ad?.linearCreative?.skipOffset = skipOffset
            // true tells the caller the chain has ended at an inline ad.
            return true
        } else {
            // The call suspends until the fetch returns, and the next parseAds call reads the new
            // xml.
            xml = WrapperFetcher.fetch(wrapperUrl)
            return false
        }
    }

    /**
     * Gives null on timeout or on any failure, but rethrows ordinary cancellation so that
     * cancelling the caller's coroutine still works.
     */
    suspend fun fetchWrapper(): VastData? {
        return try {
            // The timeout is 300000 milliseconds, which is five minutes, and it covers the whole
            // loadVastData call.
            withTimeout(300000) {
                loadVastData(this@VastParser)
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so it has to be
            // caught before the general cancellation clause or it would be rethrown rather than
            // turned into null.
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other exception or error, including XML parsing failures thrown by the pull
            // parser, is swallowed and reported to the caller as null.
            return null
        }
    }
}
