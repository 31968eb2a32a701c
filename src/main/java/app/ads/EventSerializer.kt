/*
 * Reads and writes EventData as a structure of twenty-five required string elements named "a"
 * through "y". Decoding collects each element into a nullable local. It reads them in fixed order
 * when the decoder allows sequential reading, or loops over the reported indices otherwise. Each
 * element read is marked as a bit in an Int mask. Once the structure is closed, the mask must
 * equal 33554431, with all twenty-five low bits set, or a missing-field exception is thrown. This
 * guarantees the non-null assertions in the constructor call. Encoding delegates every element
 * write to EventData.writeSelf between beginStructure and endStructure.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import tech.jalvalor.core_sdk.core.EventData

object EventSerializer : GeneratedSerializer<EventData> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i3", this, 25).apply {
            // Names are single letters in index order, so "a" is index 0 and "y" is index 24;
            // renaming or reordering them changes which input keys are expected.
            addElement("a", false)
            addElement("b", false)
            addElement("c", false)
            addElement("d", false)
            addElement("e", false)
            addElement("f", false)
            addElement("g", false)
            addElement("h", false)
            addElement("i", false)
            addElement("j", false)
            addElement("k", false)
            addElement("l", false)
            addElement("m", false)
            addElement("n", false)
            addElement("o", false)
            addElement("p", false)
            addElement("q", false)
            addElement("r", false)
            addElement("s", false)
            addElement("t", false)
            addElement("u", false)
            addElement("v", false)
            addElement("w", false)
            addElement("x", false)
            addElement("y", false)
        }

    /**
     * All twenty-five children use the String serializer, matching the decodeStringElement call
     * used for every index.
     */
    override fun childSerializers(): Array<KSerializer<*>> = Array<KSerializer<*>>(25) { String.serializer() }

    override fun deserialize(decoder: Decoder): EventData {
        // beginStructure must come before any element read, and endStructure must follow the last
        // one; both decoding paths below reach the same endStructure call.
        val composite = decoder.beginStructure(descriptor)

        // Locals start as null; only the mask, not these nulls, is checked before construction.
        var cAdType: String? = null
        var advId: String? = null
        var advSrc: String? = null
        var base64: String? = null
        var bidFloor: String? = null
        var bidId: String? = null
        var buSource: String? = null
        var bssId: String? = null
        var country: String? = null
        var currency: String? = null
        var grpId: String? = null
        var impId: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var modelSize: String? = null
        var modelType: String? = null
        var osVersion: String? = null
        var placement: String? = null
        var secret: String? = null
        var sessionId: String? = null
        var sizeId: String? = null
        var ssId: String? = null
        var timezone: String? = null
        var tmax: String? = null
        var type: String? = null
        // Bit mask of the elements that were read
        var seen = 0

        // This path expects the decoder to deliver every element in index order, so it reads all
        // twenty-five without asking for indices.
        if (composite.decodeSequentially()) {
            cAdType = composite.decodeStringElement(descriptor, 0)
            advId = composite.decodeStringElement(descriptor, 1)
            advSrc = composite.decodeStringElement(descriptor, 2)
            base64 = composite.decodeStringElement(descriptor, 3)
            bidFloor = composite.decodeStringElement(descriptor, 4)
            bidId = composite.decodeStringElement(descriptor, 5)
            buSource = composite.decodeStringElement(descriptor, 6)
            bssId = composite.decodeStringElement(descriptor, 7)
            country = composite.decodeStringElement(descriptor, 8)
            currency = composite.decodeStringElement(descriptor, 9)
            grpId = composite.decodeStringElement(descriptor, 10)
            impId = composite.decodeStringElement(descriptor, 11)
            latitude = composite.decodeStringElement(descriptor, 12)
            longitude = composite.decodeStringElement(descriptor, 13)
            modelSize = composite.decodeStringElement(descriptor, 14)
            modelType = composite.decodeStringElement(descriptor, 15)
            osVersion = composite.decodeStringElement(descriptor, 16)
            placement = composite.decodeStringElement(descriptor, 17)
            secret = composite.decodeStringElement(descriptor, 18)
            sessionId = composite.decodeStringElement(descriptor, 19)
            sizeId = composite.decodeStringElement(descriptor, 20)
            ssId = composite.decodeStringElement(descriptor, 21)
            timezone = composite.decodeStringElement(descriptor, 22)
            tmax = composite.decodeStringElement(descriptor, 23)
            type = composite.decodeStringElement(descriptor, 24)
            // 33554431 is 2^25 − 1, twenty-five one-bits, one for each element 0 through 24.
            seen = 33554431
        } else {
            while (true) {
                // A repeated index overwrites the earlier value and sets the same bit again, so
                // duplicates neither fail nor count twice.
                val index = composite.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> cAdType = composite.decodeStringElement(descriptor, 0)
                    1 -> advId = composite.decodeStringElement(descriptor, 1)
                    2 -> advSrc = composite.decodeStringElement(descriptor, 2)
                    3 -> base64 = composite.decodeStringElement(descriptor, 3)
                    4 -> bidFloor = composite.decodeStringElement(descriptor, 4)
                    5 -> bidId = composite.decodeStringElement(descriptor, 5)
                    6 -> buSource = composite.decodeStringElement(descriptor, 6)
                    7 -> bssId = composite.decodeStringElement(descriptor, 7)
                    8 -> country = composite.decodeStringElement(descriptor, 8)
                    9 -> currency = composite.decodeStringElement(descriptor, 9)
                    10 -> grpId = composite.decodeStringElement(descriptor, 10)
                    11 -> impId = composite.decodeStringElement(descriptor, 11)
                    12 -> latitude = composite.decodeStringElement(descriptor, 12)
                    13 -> longitude = composite.decodeStringElement(descriptor, 13)
                    14 -> modelSize = composite.decodeStringElement(descriptor, 14)
                    15 -> modelType = composite.decodeStringElement(descriptor, 15)
                    16 -> osVersion = composite.decodeStringElement(descriptor, 16)
                    17 -> placement = composite.decodeStringElement(descriptor, 17)
                    18 -> secret = composite.decodeStringElement(descriptor, 18)
                    19 -> sessionId = composite.decodeStringElement(descriptor, 19)
                    20 -> sizeId = composite.decodeStringElement(descriptor, 20)
                    21 -> ssId = composite.decodeStringElement(descriptor, 21)
                    22 -> timezone = composite.decodeStringElement(descriptor, 22)
                    23 -> tmax = composite.decodeStringElement(descriptor, 23)
                    24 -> type = composite.decodeStringElement(descriptor, 24)
                    else -> throw UnknownFieldException(index)
                }
                // Index n sets bit n; e.g. indices 0, 1 and 24 give 1 + 2 + 16777216 = 16777219.
                // With 25 elements the highest shift is 24, so the Int mask never reaches the sign
                // bit.
                seen = seen or (1 shl index)
            }
        }

        composite.endStructure(descriptor)

        // All elements are required
        if (seen != 33554431) {
            // Comparing against the full mask lets the helper name the elements whose bits are
            // clear.
            throwMissingFieldException(seen, 33554431, descriptor)
        }

        // Mapping is by position: element 0 (local cAdType) goes to eventName, 1 to eventTag, and
        // so on through 24 (local type) to city. Reordering either the locals or the arguments
        // would swap values without any error.
        return EventData(
            eventName = cAdType!!,
            eventTag = advId!!,
            timezone = advSrc!!,
            timestamp = base64!!,
            pubId = bidFloor!!,
            appId = bidId!!,
            adType = buSource!!,
            adSize = bssId!!,
            adFormat = country!!,
            revenue = currency!!,
            adMob = grpId!!,
            ironSource = impId!!,
            maxAdView = latitude!!,
            placementName = longitude!!,
            isTest = modelSize!!,
            demandSource = modelType!!,
            demandPartnerId = osVersion!!,
            dPbidPrice = placement!!,
            dmBId = secret!!,
            dpndId = sessionId!!,
            revSv = sizeId!!,
            eventParams = ssId!!,
            country = timezone!!,
            state = tmax!!,
            city = type!!
        )
    }

    override fun serialize(encoder: Encoder, value: EventData) {
        val composite = encoder.beginStructure(descriptor)

        // All element output, including names and order, comes from EventData.writeSelf; this
        // method only opens and closes the structure.
        EventData.writeSelf(value, composite, descriptor)

        composite.endStructure(descriptor)
    }
}
