package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/** One `<MediaFile>` of a linear creative (the player's `Tracker`): [type] is its MIME type, [uri] where it is fetched. */
class VastTracker(
    val id: String,
    val type: String,
    val delivery: String,
    val bitrate: Int,
    val width: Int,
    val height: Int,
    val uri: String,
) : Parcelable {
    val key get() = type
    val creativeType get() = type
    val value get() = uri
    val url get() = uri
    val event get() = type
    val trackingUrl get() = uri

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(type)
        dest.writeString(delivery)
        dest.writeInt(bitrate)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(uri)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VastTracker> {
            override fun createFromParcel(parcel: Parcel) = VastTracker(
                parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
                parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString() ?: ""
            )

            override fun newArray(size: Int) = arrayOfNulls<VastTracker>(size)
        }
    }
}

/** The rewarded ad's name for a media file. */
typealias Tracker = VastTracker
