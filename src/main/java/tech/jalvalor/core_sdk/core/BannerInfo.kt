package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdUnitDataSerializer
import app.ads.BannerInfoSerializer
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One day of ad-unit statistics (serial name "d2"; app.ads.BannerInfoSerializer reads and writes
 * it): a is the day (dd-MM-yyyy, UTC, AdCache.getUtcDateString), b the ad units' numbers, c whether
 * AdUnitSaveJob has sent them.
 */
@Keep
@Serializable(with = BannerInfoSerializer::class)
data class BannerInfo(
    val a: String = "",
    val b: CopyOnWriteList<AdUnitData> = CopyOnWriteList(),
    var c: Boolean = false
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: CopyOnWriteList<*>?,
        c: Boolean,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        @Suppress("UNCHECKED_CAST")
        if ((seen0 and 0x2) != 0 && b != null) b as CopyOnWriteList<AdUnitData> else CopyOnWriteList(),
        if ((seen0 and 0x4) != 0) c else false
    )

    /** The day under the name SdkInitializer's 15-day filter reads. */
    val sspName: String get() = a

    /** The day and its units under the names BidPricing and AdEventTracker read. */
    val date: String get() = a
    val entries: CopyOnWriteList<AdUnitData> get() = b

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: BannerInfo, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, CopyOnWriteListSerializer(AdUnitDataSerializer), self.b)
            output.encodeBooleanElement(serialDesc, 2, self.c)
        }
    }
}
