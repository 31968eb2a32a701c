package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable
import app.vast.VastTextItemCreator

/** One `<Verification>` of `<AdVerifications>`: the vendor, its script URL and its parameters. */
class Verification(
    var vendor: String?,
    var javaScriptResource: String?,
    var verificationParameters: String?,
) : Parcelable {
    val url get() = javaScriptResource
    val parameters get() = verificationParameters

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vendor)
        dest.writeString(javaScriptResource)
        dest.writeString(verificationParameters)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Verification> = VastTextItemCreator
    }
}

/** The Parcel creator's name for a verification. */
typealias VastTextItem = Verification
