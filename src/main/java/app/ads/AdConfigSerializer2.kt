/*
 * Converts AdUnitConfig to and from an eight-element structure with kotlinx.serialization.
 * Decoding reads all eight elements in index order when the decoder allows sequential decoding;
 * otherwise it loops over the indices the decoder reports. Each element read sets one bit in a
 * presence mask, and the mask goes to the AdUnitConfig constructor with the values and a trailing
 * null. Elements missing from the input keep their defaults: null strings, 0.0, false and 0.
 * Encoding opens a structure and leaves the element writing to AdUnitConfig.write$Self.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdSource as AdUnitConfig

object AdConfigSerializer2 : GeneratedSerializer<AdUnitConfig> {
    /**
     * Every element is marked optional, so the input may leave out any of them, and the order of
     * the addElement calls fixes the indices 0 to 7 that deserialize relies on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g1", this, 8).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
            addElement("d", isOptional = true)
            addElement("e", isOptional = true)
            addElement("f", isOptional = true)
            addElement("g", isOptional = true)
            addElement("h", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // This order must match the descriptor indices: 0 is a string, 1 to 3 are doubles, 4 is a
        // boolean, 5 is a string, and 6 and 7 are ints.
        return arrayOf(String.serializer(), Double.serializer(), Double.serializer(), Double.serializer(), Boolean.serializer(), String.serializer(), Int.serializer(), Int.serializer())
    }

    override fun deserialize(decoder: Decoder): AdUnitConfig {
        // Bit n is set when element n is decoded. For example, input holding only "b" and "g"
        // gives 2 or 64 = 66.
        var bitMask0 = 0

        val descriptor: SerialDescriptor = descriptor
        val inputZj = decoder.beginStructure(descriptor)
        var localA: String? = null
        var localB: Double = 0.0
        var localC: Double = 0.0
        var localD: Double = 0.0
        var localE: Boolean = false
        var localF: String? = null
        var localG: Int = 0
        var localH: Int = 0

        // The sequential path reads every index from 0 to 7 in order and sets all eight bits,
        // giving a mask of 255.
        if (inputZj.decodeSequentially()) {
            localA = inputZj.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            localB = inputZj.decodeDoubleElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
            localC = inputZj.decodeDoubleElement(descriptor, 2)
            bitMask0 = bitMask0 or 4
            localD = inputZj.decodeDoubleElement(descriptor, 3)
            bitMask0 = bitMask0 or 8
            localE = inputZj.decodeBooleanElement(descriptor, 4)
            bitMask0 = bitMask0 or 16
            localF = inputZj.decodeStringElement(descriptor, 5)
            bitMask0 = bitMask0 or 32
            localG = inputZj.decodeIntElement(descriptor, 6)
            bitMask0 = bitMask0 or 64
            localH = inputZj.decodeIntElement(descriptor, 7)
            bitMask0 = bitMask0 or 128
        } else {
            var i = true
            while (i) {
                // -1 ends the loop, and any index outside 0 to 7 throws UnknownFieldException. A
                // repeated key overwrites the earlier value and sets a bit that is already set.
                when (val r = inputZj.decodeElementIndex(descriptor)) {
                    -1 -> {
                        i = false
                    }
                    0 -> {
                        localA = inputZj.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        localB = inputZj.decodeDoubleElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        localC = inputZj.decodeDoubleElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        localD = inputZj.decodeDoubleElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        localE = inputZj.decodeBooleanElement(descriptor, 4)
                        bitMask0 = bitMask0 or 16
                    }
                    5 -> {
                        localF = inputZj.decodeStringElement(descriptor, 5)
                        bitMask0 = bitMask0 or 32
                    }
                    6 -> {
                        localG = inputZj.decodeIntElement(descriptor, 6)
                        bitMask0 = bitMask0 or 64
                    }
                    7 -> {
                        localH = inputZj.decodeIntElement(descriptor, 7)
                        bitMask0 = bitMask0 or 128
                    }
                    else -> throw UnknownFieldException(r)
                }
            }
        }
        // endStructure comes only after every element has been consumed, so the decoder is left
        // positioned after this object.
        inputZj.endStructure(descriptor)
        // The mask is the first argument, followed by the eight values in index order and a final
        // null.
        return AdUnitConfig(bitMask0, localA, localB, localC, localD, localE, localF, localG, localH, null)
    }

    override fun serialize(encoder: Encoder, value: AdUnitConfig) {
        val descriptor: SerialDescriptor = descriptor
        val outputZj = encoder.beginStructure(descriptor)
        AdUnitConfig.`write$Self`(value, outputZj, descriptor)
        outputZj.endStructure(descriptor)
    }

}
