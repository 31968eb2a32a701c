package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.vast.VastAdCreator

/**
 * The `<Linear>` creative: its duration (hh:mm:ss), media files, skip offset in seconds and
 * tracking URLs by event name (a wrapper's events are added to the inline ad's).
 */
class AdCreative(
    var duration: String?,
    var mediaFiles: List<VastTracker>?,
    var skipOffset: Int,
    trackingEvents: Map<out String?, List<String>?>?,
) : Parcelable {
    @Suppress("UNCHECKED_CAST")
    var trackingEvents = trackingEvents as MutableMap<String, MutableList<String>>?
    val trackingUrls get() = trackingEvents
    val eventTrackers get() = trackingEvents
    val creativeTrackers get() = mediaFiles
    val trackers get() = mediaFiles

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(duration)
        dest.writeInt(mediaFiles?.size ?: 0)
        mediaFiles?.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(skipOffset)
        dest.writeInt(trackingEvents?.size ?: 0)
        trackingEvents?.forEach { (event, urls) ->
            dest.writeString(event)
            dest.writeStringList(urls)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdCreative> = VastAdCreator()
    }
}
