/*
 * Rebuilds an AdCreative from a Parcel by reading its fields in a fixed order that must mirror the
 * writer exactly.
 */
package app.vast

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.AdCreative
import tech.jalvalor.cracklertbsdk.vast.VastTracker

internal class VastAdCreator : Parcelable.Creator<AdCreative> {
    override fun createFromParcel(parcel: Parcel): AdCreative {
        val version = parcel.readString()
        // A count comes before the trackers; with a count of 2, two VastTrackers are read one
        // after another before the duration int.
        val vts = parcel.readInt()
        val vtrackers = ArrayList<VastTracker?>(vts)
        for (i in 0 until vts) {
            vtrackers.add(VastTracker.CREATOR.createFromParcel(parcel))
        }
        val dur = parcel.readInt()
        val utsl = parcel.readInt()
        // A LinkedHashMap keeps the entries in parcel order, and a repeated key would overwrite
        // the earlier list.
        val utracks = LinkedHashMap<String?, List<String>?>(utsl)
        for (i in 0 until utsl) {
            utracks[parcel.readString()] = parcel.createStringArrayList()
        }
        return AdCreative(
            version,
            vtrackers as ArrayList<VastTracker>,
            dur,
            utracks,
        )
    }

    override fun newArray(size: Int): Array<AdCreative?> {
        return arrayOfNulls(size)
    }
}
