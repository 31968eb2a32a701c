package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.EventSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One event record, twenty-five strings (serial name "i3"; app.ads.EventSerializer reads and writes it).
 */
@Keep
@Serializable(with = EventSerializer::class)
data class EventData(
    val eventName: String = "",
    val eventTag: String = "",
    val timezone: String = "",
    val timestamp: String = "",
    val pubId: String = "",
    val appId: String = "",
    val adType: String = "",
    val adSize: String = "",
    val adFormat: String = "",
    val revenue: String = "",
    val adMob: String = "",
    val ironSource: String = "",
    val maxAdView: String = "",
    val placementName: String = "",
    val isTest: String = "",
    val demandSource: String = "",
    val demandPartnerId: String = "",
    val dPbidPrice: String = "",
    val dmBId: String = "",
    val dpndId: String = "",
    val revSv: String = "",
    val eventParams: String = "",
    val country: String = "",
    val state: String = "",
    val city: String = ""
) {
    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun writeSelf(self: EventData, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.eventName)
            output.encodeStringElement(serialDesc, 1, self.eventTag)
            output.encodeStringElement(serialDesc, 2, self.timezone)
            output.encodeStringElement(serialDesc, 3, self.timestamp)
            output.encodeStringElement(serialDesc, 4, self.pubId)
            output.encodeStringElement(serialDesc, 5, self.appId)
            output.encodeStringElement(serialDesc, 6, self.adType)
            output.encodeStringElement(serialDesc, 7, self.adSize)
            output.encodeStringElement(serialDesc, 8, self.adFormat)
            output.encodeStringElement(serialDesc, 9, self.revenue)
            output.encodeStringElement(serialDesc, 10, self.adMob)
            output.encodeStringElement(serialDesc, 11, self.ironSource)
            output.encodeStringElement(serialDesc, 12, self.maxAdView)
            output.encodeStringElement(serialDesc, 13, self.placementName)
            output.encodeStringElement(serialDesc, 14, self.isTest)
            output.encodeStringElement(serialDesc, 15, self.demandSource)
            output.encodeStringElement(serialDesc, 16, self.demandPartnerId)
            output.encodeStringElement(serialDesc, 17, self.dPbidPrice)
            output.encodeStringElement(serialDesc, 18, self.dmBId)
            output.encodeStringElement(serialDesc, 19, self.dpndId)
            output.encodeStringElement(serialDesc, 20, self.revSv)
            output.encodeStringElement(serialDesc, 21, self.eventParams)
            output.encodeStringElement(serialDesc, 22, self.country)
            output.encodeStringElement(serialDesc, 23, self.state)
            output.encodeStringElement(serialDesc, 24, self.city)
        }
    }
}
