package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.vast.VastCompanionCreator

/**
 * One `<Companion>` (the end card): its size, resource (static image, iframe URL or HTML),
 * click-through, click trackers and tracking URLs by event name.
 */
class MediaFile(
    var id: String?,
    var width: String?,
    var height: String?,
    var creativeType: String?,
    var staticResource: String?,
    var companionClickThrough: String?,
    clickTrackings: MutableList<String>?,
    var iFrameResource: String?,
    var htmlResource: String?,
    trackingEvents: Map<out String?, List<String>?>?,
) : Parcelable {
    val clickTrackings: MutableList<String> = clickTrackings ?: mutableListOf()

    @Suppress("UNCHECKED_CAST")
    var trackingEvents = trackingEvents as MutableMap<String, MutableList<String>>?
    val mimeType get() = creativeType
    val mediaType get() = creativeType
    val key get() = creativeType
    val size get() = (width?.toIntOrNull() ?: 0) to (height?.toIntOrNull() ?: 0)
    val staticUrl get() = staticResource
    val resource get() = staticResource
    val url get() = staticResource
    val iframeUrl get() = iFrameResource
    val iframeResource get() = iFrameResource
    val htmlContent get() = htmlResource
    val clickUrl get() = companionClickThrough
    val clickThroughUrl get() = companionClickThrough
    val clickTrackers get() = clickTrackings
    val clickTrackingUrls get() = clickTrackings
    val clickTracking get() = clickTrackings
    val trackingUrls get() = trackingEvents

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(width)
        dest.writeString(height)
        dest.writeString(creativeType)
        dest.writeString(staticResource)
        dest.writeString(companionClickThrough)
        dest.writeStringList(clickTrackings)
        dest.writeString(iFrameResource)
        dest.writeString(htmlResource)
        val events = trackingEvents
        dest.writeInt(if (events == null) 0 else 1)
        if (events != null) {
            dest.writeInt(events.size)
            events.forEach { (event, urls) ->
                dest.writeString(event)
                dest.writeStringList(urls)
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFile> = VastCompanionCreator
    }
}
