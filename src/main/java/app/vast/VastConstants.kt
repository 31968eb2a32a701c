package app.vast

/**
 * The RTB SDK's preference orders: the MIME types of a linear creative's media files that the
 * players can show (best first), and the image types of end cards and icons (best first).
 */
object VastConstants {
    @JvmField
    val mediaFileTypes = listOf(
        "video/mp4", "video/webm", "video/3gpp", "video/x-quicktime",
        "application/x-mpegURL", "application/x-mpegurl", "application/dash+xml"
    )

    @JvmField
    val resourceTypes = listOf("image/png", "image/jpeg", "image/jpg", "image/gif", "image/webp")

    val mediaTypes get() = mediaFileTypes
    val TRACKER_PRIORITY get() = mediaFileTypes
    val priorityPairs get() = mediaFileTypes
    val creativeTypes get() = resourceTypes
    val imageTypes get() = resourceTypes
    val MEDIA_TYPE_PRIORITY get() = resourceTypes
    val supportedMediaTypes get() = resourceTypes
}
