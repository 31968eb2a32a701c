/*
 * Rebuilds a MediaFile from a parcel. Reads must follow the writer's order: six strings, a string
 * list, two strings, then a flagged map.
 */
package app.vast

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.MediaFile

object VastCompanionCreator : Parcelable.Creator<MediaFile> {
    override fun createFromParcel(parcel: Parcel): MediaFile = MediaFile(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Flag 0 means a null map. Otherwise a count is followed by key and list pairs, and a
            // repeated key keeps its last list.
            val size = parcel.readInt()
            val map = LinkedHashMap<String?, java.util.ArrayList<String>?>(size)
            repeat(size) {
                val key = parcel.readString()
                val list = parcel.createStringArrayList()
                map[key] = list
            }
            map
        } else {
            null
        },
    )

    override fun newArray(size: Int): Array<MediaFile?> = arrayOfNulls(size)
}
