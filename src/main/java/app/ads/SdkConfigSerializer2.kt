/*
 * Reads and writes BidEntry as an eight-element structure named "a", "d", "e", "f", "g", "i", "j"
 * and "k", all marked optional. Decoding fills local variables in one of two ways. It reads them
 * in fixed order when the decoder supports sequential reading. Otherwise it loops over the element
 * indices the decoder reports until DECODE_DONE. Nothing tracks which elements arrived, so an
 * absent element reaches the constructor as an empty string or zero. Encoding hands every element
 * write to BidEntry.writeSelf inside a begin/end structure pair.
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
import tech.jalvalor.core_sdk.core.BidEntry

object SdkConfigSerializer2 : GeneratedSerializer<BidEntry> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h6", this, 8).apply {
            // Because the elements are optional, input may omit any of them without raising a
            // missing-field error.
            addElement("a", true)
            addElement("d", true)
            addElement("e", true)
            addElement("f", true)
            addElement("g", true)
            addElement("i", true)
            addElement("j", true)
            addElement("k", true)
        }

    /**
     * Serializer order follows the indices: 0 and 6 are String, 1 and 3 are Long, and the rest are
     * Double.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            Long.serializer(),
            Double.serializer(),
            Long.serializer(),
            Double.serializer(),
            Double.serializer(),
            String.serializer(),
            Double.serializer()
        )

    override fun deserialize(decoder: Decoder): BidEntry {
        val composite = decoder.beginStructure(descriptor)

        // These starting values are what the constructor receives for any element the input lacks;
        // e.g. input with only "a" yields modelSize 0 and cachedPlayer "".
        var code: String = ""
        var sdkTimeOut: Long = 0
        var loadTime: Double = 0.0
        var startTime: Long = 0
        var endTime: Double = 0.0
        var loadedTime: Double = 0.0
        var refreshInterval: String = ""
        var floor: Double = 0.0

        if (composite.decodeSequentially()) {
            code = composite.decodeStringElement(descriptor, 0)
            sdkTimeOut = composite.decodeLongElement(descriptor, 1)
            loadTime = composite.decodeDoubleElement(descriptor, 2)
            startTime = composite.decodeLongElement(descriptor, 3)
            endTime = composite.decodeDoubleElement(descriptor, 4)
            loadedTime = composite.decodeDoubleElement(descriptor, 5)
            refreshInterval = composite.decodeStringElement(descriptor, 6)
            floor = composite.decodeDoubleElement(descriptor, 7)
        } else {
            while (true) {
                // Any other index reported by the decoder, including a negative one, ends decoding
                // with UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> code = composite.decodeStringElement(descriptor, 0)
                    1 -> sdkTimeOut = composite.decodeLongElement(descriptor, 1)
                    2 -> loadTime = composite.decodeDoubleElement(descriptor, 2)
                    3 -> startTime = composite.decodeLongElement(descriptor, 3)
                    4 -> endTime = composite.decodeDoubleElement(descriptor, 4)
                    5 -> loadedTime = composite.decodeDoubleElement(descriptor, 5)
                    6 -> refreshInterval = composite.decodeStringElement(descriptor, 6)
                    7 -> floor = composite.decodeDoubleElement(descriptor, 7)
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)

        // Element "a" feeds ampStatus, "d" modelSize, "e" modelType, "f" modelLoadingTime, "g"
        // cctName, "i" countryId, "j" cachedPlayer and "k" isSDKInited.
        return BidEntry(
            ampStatus = code,
            modelSize = sdkTimeOut,
            modelType = loadTime,
            modelLoadingTime = startTime,
            cctName = endTime,
            countryId = loadedTime,
            cachedPlayer = refreshInterval,
            isSDKInited = floor
        )
    }

    override fun serialize(encoder: Encoder, value: BidEntry) {
        val composite = encoder.beginStructure(descriptor)

        BidEntry.writeSelf(value, composite, descriptor)

        composite.endStructure(descriptor)
    }
}
