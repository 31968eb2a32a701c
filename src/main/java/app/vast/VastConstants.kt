package app.vast

/**
 * The RTB SDK's preference orders: media file MIME types the players can show (best first),
 * resource types of icons and end cards, the image types an end card may be, and tracking
 * events in the order they happen.
 */
object VastConstants {
    @JvmField
    val MEDIA_TYPE_PRIORITY = listOf(
        "video/mp4", "video/webm", "video/3gpp", "video/x-quicktime",
        "application/x-mpegURL", "application/x-mpegurl", "application/dash+xml"
    )

    @JvmField
    val imageTypes = listOf("image/png", "image/jpeg", "image/jpg", "image/gif", "image/webp")

    @JvmField
    val TRACKER_PRIORITY = listOf("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")

    val mediaTypes get() = MEDIA_TYPE_PRIORITY
    val mediaFileTypes get() = MEDIA_TYPE_PRIORITY
    val supportedMediaTypes get() = MEDIA_TYPE_PRIORITY
    val resourceTypes get() = imageTypes
    val creativeTypes get() = imageTypes
    val priorityPairs get() = TRACKER_PRIORITY
}
