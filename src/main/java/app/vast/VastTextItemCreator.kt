/*
 * Rebuilds a VastTextItem from three parcel strings, read in write order; newArray returns a
 * null-filled array.
 */
package app.vast

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.VastTextItem

object VastTextItemCreator : Parcelable.Creator<VastTextItem> {
    override fun createFromParcel(parcel: Parcel): VastTextItem = VastTextItem(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun newArray(size: Int): Array<VastTextItem?> = arrayOfNulls(size)
}
