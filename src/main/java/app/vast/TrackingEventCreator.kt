/*
 * Rebuilds a TrackingEvent from a Parcel by reading two strings in sequence.
 */
package app.vast

import android.os.Parcel
import android.os.Parcelable
import tech.jalvalor.cracklertbsdk.vast.TrackingEvent

internal class TrackingEventCreator : Parcelable.Creator<TrackingEvent> {
    override fun createFromParcel(parcel: Parcel): TrackingEvent {
        // A Parcel holds no field names, so these reads must follow the writer's order exactly;
        // either string may come back null.
        return TrackingEvent(
            parcel.readString(),
            parcel.readString()
        )
    }

    override fun newArray(size: Int): Array<TrackingEvent?> {
        return arrayOfNulls(size)
    }
}
