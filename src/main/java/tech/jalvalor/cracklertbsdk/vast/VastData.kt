package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * One VAST ad as [app.vast.VastParser] builds it, wrappers followed: the inline ad's creative,
 * icons, companions and click-through, with the impression, error and click pixels of every
 * wrapper on the way. It travels to the video activity as the `vast_data` extra.
 */
class VastData(
    var id: String?,
    var adSystem: String?,
    var wrapperUrl: String?,
    var adTitle: String?,
    val impressions: MutableList<TrackingEvent>,
    val errors: MutableList<String>,
    var linearCreative: AdCreative?,
    var icons: MutableList<CompanionAd>,
    var companions: MutableList<MediaFile>,
    var clickThroughUrl: String?,
    val clickTrackings: MutableList<String>,
    var verifications: MutableList<Verification>,
) : Parcelable {
    val adCreative get() = linearCreative
    val creative get() = linearCreative
    val linear get() = linearCreative
    val mediaFiles get() = companions
    val companionAds get() = icons
    val impressionTrackers get() = impressions
    val impressionUrls get() = impressions
    val errorUrls get() = errors
    val errorTrackers get() = errors
    val clickTrackers get() = clickTrackings
    val clickTrackingUrls get() = clickTrackings
    val clickTracking get() = clickTrackings
    val verificationScripts get() = verifications

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(id, adSystem, wrapperUrl, adTitle).forEach(dest::writeString)
        dest.writeTypedList(impressions)
        dest.writeStringList(errors)
        dest.writeInt(if (linearCreative == null) 0 else 1)
        linearCreative?.writeToParcel(dest, flags)
        dest.writeTypedList(icons)
        dest.writeTypedList(companions)
        dest.writeString(clickThroughUrl)
        dest.writeStringList(clickTrackings)
        dest.writeTypedList(verifications)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VastData> {
            override fun createFromParcel(parcel: Parcel): VastData {
                val texts = List(4) { parcel.readString() }
                return VastData(
                    texts[0], texts[1], texts[2], texts[3],
                    parcel.createTypedArrayList(TrackingEvent.CREATOR) ?: mutableListOf(),
                    parcel.createStringArrayList() ?: mutableListOf(),
                    if (parcel.readInt() != 0) AdCreative.CREATOR.createFromParcel(parcel) else null,
                    parcel.createTypedArrayList(CompanionAd.CREATOR) ?: mutableListOf(),
                    parcel.createTypedArrayList(MediaFile.CREATOR) ?: mutableListOf(),
                    parcel.readString(),
                    parcel.createStringArrayList() ?: mutableListOf(),
                    parcel.createTypedArrayList(Verification.CREATOR) ?: mutableListOf(),
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<VastData>(size)
        }
    }
}

/** The MREC player's name for a VAST ad. */
typealias VastAd = VastData
