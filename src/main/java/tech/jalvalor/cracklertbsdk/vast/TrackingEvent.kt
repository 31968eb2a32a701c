package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.vast.TrackingEventCreator

/** One VAST `<Impression>` pixel: its id and URL (either may be missing, then empty). */
class TrackingEvent(id: String?, url: String?) : Parcelable {
    val id: String = id ?: ""
    val url: String = url ?: ""

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrackingEvent> = TrackingEventCreator()
    }
}

/** The VAST parser's name for an impression pixel. */
typealias ReadyCallback = TrackingEvent
