/*
 * Converts SequenceOverrides to and from a kotlinx.serialization structure of fifteen optional
 * elements, indexed 0 to 14: six strings, two ints, two longs, a double, three strings and an int.
 * Decoding reads the elements either all in index order or one by one in any order chosen by the
 * format. It records each element read in a bit mask, and that mask goes to the constructor with
 * the values. Encoding hands the element writing to SequenceOverrides.write$Self between the begin
 * and end calls on the structure. The descriptor, childSerializers and both decode paths must keep
 * the same index-to-type mapping and the same count of fifteen.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.SequenceOverrides

public object AdConfigSerializer : GeneratedSerializer<SequenceOverrides> {
    /**
     * The element count given here must equal the number of addElement calls in init, or indexes
     * past it have no descriptor slot.
     */
    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h4", this, 15)

    /**
     * Registration order fixes each element's index, so the first call is index 0 and the last is
     * index 14; true marks every element optional, so input may leave any of them out.
     */
    init {
        descriptor.addElement("a", true)
        descriptor.addElement("b", true)
        descriptor.addElement("c", true)
        descriptor.addElement("d", true)
        descriptor.addElement("e", true)
        descriptor.addElement("f", true)
        descriptor.addElement("g", true)
        descriptor.addElement("h", true)
        descriptor.addElement("i", true)
        descriptor.addElement("j", true)
        descriptor.addElement("k", true)
        descriptor.addElement("l", true)
        descriptor.addElement("m", true)
        descriptor.addElement("n", true)
        descriptor.addElement("o", true)
    }

    /**
     * Serializers are listed by element index and must match the decode calls, for example
     * DoubleSerializer at index 10 with decodeDoubleElement(desc, 10).
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer, IntSerializer, IntSerializer, LongSerializer, LongSerializer, DoubleSerializer, StringSerializer, StringSerializer, StringSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): SequenceOverrides {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Bit mask of the elements read; unread elements take their default values
        var seen = 0
        // These defaults ("" for strings, 0, 0L, 0.0) remain for any element the input does not
        // contain.
        var a = ""
        var b = ""
        var c = ""
        var d = ""
        var e = ""
        var f = ""
        var g = 0
        var h = 0
        var i = 0L
        var j = 0L
        var k = 0.0
        var l = ""
        var m = ""
        var n = ""
        var o = 0

        // In sequential mode the format supplies every element in index order, so all fifteen are
        // read and the mask becomes 32767, that is 0x7FFF with the low fifteen bits set.
        if (input.decodeSequentially()) {
            a = input.decodeStringElement(desc, 0)
            b = input.decodeStringElement(desc, 1)
            c = input.decodeStringElement(desc, 2)
            d = input.decodeStringElement(desc, 3)
            e = input.decodeStringElement(desc, 4)
            f = input.decodeStringElement(desc, 5)
            g = input.decodeIntElement(desc, 6)
            h = input.decodeIntElement(desc, 7)
            i = input.decodeLongElement(desc, 8)
            j = input.decodeLongElement(desc, 9)
            k = input.decodeDoubleElement(desc, 10)
            l = input.decodeStringElement(desc, 11)
            m = input.decodeStringElement(desc, 12)
            n = input.decodeStringElement(desc, 13)
            o = input.decodeIntElement(desc, 14)
            seen = 32767
        } else {
            // The loop runs until decodeElementIndex returns -1, which signals the end of the
            // structure; a repeated index overwrites the earlier value and leaves its bit set.
            while (true) {
                val index = input.decodeElementIndex(desc)
                // Each case sets bit (1 shl index), so index 10 sets 0x400; an index outside 0..14
                // throws UnknownFieldException.
                when (index) {
                    -1 -> break
                    0 -> {
                        a = input.decodeStringElement(desc, 0)
                        seen = seen or 0x1
                    }

                    1 -> {
                        b = input.decodeStringElement(desc, 1)
                        seen = seen or 0x2
                    }

                    2 -> {
                        c = input.decodeStringElement(desc, 2)
                        seen = seen or 0x4
                    }

                    3 -> {
                        d = input.decodeStringElement(desc, 3)
                        seen = seen or 0x8
                    }

                    4 -> {
                        e = input.decodeStringElement(desc, 4)
                        seen = seen or 0x10
                    }

                    5 -> {
                        f = input.decodeStringElement(desc, 5)
                        seen = seen or 0x20
                    }

                    6 -> {
                        g = input.decodeIntElement(desc, 6)
                        seen = seen or 0x40
                    }

                    7 -> {
                        h = input.decodeIntElement(desc, 7)
                        seen = seen or 0x80
                    }

                    8 -> {
                        i = input.decodeLongElement(desc, 8)
                        seen = seen or 0x100
                    }

                    9 -> {
                        j = input.decodeLongElement(desc, 9)
                        seen = seen or 0x200
                    }

                    10 -> {
                        k = input.decodeDoubleElement(desc, 10)
                        seen = seen or 0x400
                    }

                    11 -> {
                        l = input.decodeStringElement(desc, 11)
                        seen = seen or 0x800
                    }

                    12 -> {
                        m = input.decodeStringElement(desc, 12)
                        seen = seen or 0x1000
                    }

                    13 -> {
                        n = input.decodeStringElement(desc, 13)
                        seen = seen or 0x2000
                    }

                    14 -> {
                        o = input.decodeIntElement(desc, 14)
                        seen = seen or 0x4000
                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure is called only after every element has been consumed, on both paths.
        input.endStructure(desc)
        // The mask comes first, then the values in index order, then null; if only elements 0 and
        // 14 were read, the mask passed is 0x4001.
        return SequenceOverrides(seen, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, null)
    }

    override fun serialize(encoder: Encoder, value: SequenceOverrides) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // write$Self writes the elements into the already-open output, and the structure is closed
        // after it returns.
        SequenceOverrides.`write$Self`(value, output, desc)
        output.endStructure(desc)
    }

    /**
     * SequenceOverrides has no type parameters, so no serializers are needed here.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
