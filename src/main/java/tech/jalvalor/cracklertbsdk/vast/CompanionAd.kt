package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/** One `<Icon>` of a linear creative (the privacy icon): placement, image and click URLs. */
class CompanionAd(
    val program: String,
    val width: String,
    val height: String,
    val xPosition: String,
    val yPosition: String,
    var staticResource: String,
    var creativeType: String,
    val iconClickTrackings: MutableList<String>,
    var iconClickThrough: String?,
) : Parcelable {
    val imageUrl get() = staticResource
    val resourceUrl get() = staticResource
    val resource get() = staticResource
    val url get() = staticResource
    val mimeType get() = creativeType
    val type get() = creativeType
    val key get() = creativeType
    val size get() = (width.toIntOrNull() ?: 0) to (height.toIntOrNull() ?: 0)
    val clickThroughUrl get() = iconClickThrough
    val clickUrl get() = iconClickThrough
    val clickTrackers get() = iconClickTrackings
    val clickTracking get() = iconClickTrackings
    val clickTrackingUrls get() = iconClickTrackings

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(program, width, height, xPosition, yPosition, staticResource, creativeType)
            .forEach(dest::writeString)
        dest.writeStringList(iconClickTrackings)
        dest.writeString(iconClickThrough)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CompanionAd> {
            override fun createFromParcel(parcel: Parcel): CompanionAd {
                val texts = List(7) { parcel.readString() ?: "" }
                return CompanionAd(
                    texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6],
                    parcel.createStringArrayList() ?: mutableListOf(), parcel.readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<CompanionAd>(size)
        }
    }
}

/** The MREC player's name for an icon. */
typealias VastIcon = CompanionAd
