/*
 * Converts RemoteSettings to and from a structure of 28 elements named "0" through "27". Element 1
 * is a list decoded item by item with RemoteItemSerializer, and every other element is a string.
 * deserialize reads the elements into 28 locals and records each one it reads as a bit in an Int
 * mask. It then closes the structure and passes the mask and all values to the RemoteSettings
 * constructor. serialize opens the structure, lets RemoteSettings.write$Self emit the fields, and
 * closes it. The descriptor, childSerializers and both decode branches all depend on the same
 * index numbering.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ApiConfig as RemoteSettings
import tech.jalvalor.core_sdk.core.ApiConfig.AdUnit as RemoteItem

/** The server ad unit's serializer (serial name "o2") under the name this file gives it. */
private val RemoteItemSerializer = RemoteItem.serializer()

@OptIn(InternalSerializationApi::class)
object ResponseSerializer : GeneratedSerializer<RemoteSettings> {
    /**
     * The count 28 must equal the number of addElement calls, and the names serve as keys for
     * formats that encode by name. false marks every element as required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o1", this, 28).apply {
        addElement("0", false)
        addElement("1", false)
        addElement("2", false)
        addElement("3", false)
        addElement("4", false)
        addElement("5", false)
        addElement("6", false)
        addElement("7", false)
        addElement("8", false)
        addElement("9", false)
        addElement("10", false)
        addElement("11", false)
        addElement("12", false)
        addElement("13", false)
        addElement("14", false)
        addElement("15", false)
        addElement("16", false)
        addElement("17", false)
        addElement("18", false)
        addElement("19", false)
        addElement("20", false)
        addElement("21", false)
        addElement("22", false)
        addElement("23", false)
        addElement("24", false)
        addElement("25", false)
        addElement("26", false)
        addElement("27", false)
    }
    /**
     * Position n in this array is the serializer for element n. The list serializer must stay at
     * position 1, and the 27 string serializers fill positions 0 and 2 to 27.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        ListSerializer(RemoteItemSerializer),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
    )
    override fun deserialize(decoder: Decoder): RemoteSettings {
        val composite = decoder.beginStructure(descriptor)
        var a: String? = null
        // b holds the decoded list as Any? until the final cast. The string locals stay null for
        // any element the loop never sees.
        var b: Any? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f: String? = null
        var g: String? = null
        var h: String? = null
        var i: String? = null
        var j: String? = null
        var k: String? = null
        var l: String? = null
        var m: String? = null
        var n: String? = null
        var o: String? = null
        var p: String? = null
        var q: String? = null
        var r: String? = null
        var s: String? = null
        var t: String? = null
        var u: String? = null
        var v: String? = null
        var w: String? = null
        var x: String? = null
        var y: String? = null
        var z: String? = null
        var field26: String? = null
        // field27 has no initializer because both branches assign it before it is used.
        var field27: String?
        // One bit per field that was read
        var mask: Int
        // A sequential decoder supplies every element once, in index order. So all 28 are read,
        // and the mask is 268435455, which is 2^28 − 1 with bits 0 to 27 set.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(descriptor, 0)
            // No earlier list exists on this path, so the old value is null.
            b = composite.decodeSerializableElement(descriptor, 1, ListSerializer(RemoteItemSerializer), null)
            c = composite.decodeStringElement(descriptor, 2)
            d = composite.decodeStringElement(descriptor, 3)
            e = composite.decodeStringElement(descriptor, 4)
            f = composite.decodeStringElement(descriptor, 5)
            g = composite.decodeStringElement(descriptor, 6)
            h = composite.decodeStringElement(descriptor, 7)
            i = composite.decodeStringElement(descriptor, 8)
            j = composite.decodeStringElement(descriptor, 9)
            k = composite.decodeStringElement(descriptor, 10)
            l = composite.decodeStringElement(descriptor, 11)
            m = composite.decodeStringElement(descriptor, 12)
            n = composite.decodeStringElement(descriptor, 13)
            o = composite.decodeStringElement(descriptor, 14)
            p = composite.decodeStringElement(descriptor, 15)
            q = composite.decodeStringElement(descriptor, 16)
            r = composite.decodeStringElement(descriptor, 17)
            s = composite.decodeStringElement(descriptor, 18)
            t = composite.decodeStringElement(descriptor, 19)
            u = composite.decodeStringElement(descriptor, 20)
            v = composite.decodeStringElement(descriptor, 21)
            w = composite.decodeStringElement(descriptor, 22)
            x = composite.decodeStringElement(descriptor, 23)
            y = composite.decodeStringElement(descriptor, 24)
            z = composite.decodeStringElement(descriptor, 25)
            field26 = composite.decodeStringElement(descriptor, 26)
            field27 = composite.decodeStringElement(descriptor, 27)
            mask = 268435455
        } else {
            // On the indexed path the mask starts at 0 and gains one bit per element read.
            // decodeElementIndex returns -1 once the structure ends, which stops the loop. Any
            // index above 27 throws UnknownFieldException before anything is read.
            var reading = true
            field27 = null
            mask = 0
            while (reading) {
                val index = composite.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> reading = false
                    0 -> {
                        // Element n sets bit 1 shl n: element 0 sets 1, element 10 sets 1024 and
                        // element 20 sets 1048576. A repeated index overwrites the earlier string
                        // and ORs in the same bit again, so the mask does not change.
                        a = composite.decodeStringElement(descriptor, 0)
                        mask = mask or 1
                    }
                    1 -> {
                        // The list read so far is passed as the old value, so a repeated element 1
                        // is decoded with the earlier list at hand.
                        b = composite.decodeSerializableElement(descriptor, 1, ListSerializer(RemoteItemSerializer), b)
                        mask = mask or 2
                    }
                    2 -> {
                        c = composite.decodeStringElement(descriptor, 2)
                        mask = mask or 4
                    }
                    3 -> {
                        d = composite.decodeStringElement(descriptor, 3)
                        mask = mask or 8
                    }
                    4 -> {
                        e = composite.decodeStringElement(descriptor, 4)
                        mask = mask or 16
                    }
                    5 -> {
                        f = composite.decodeStringElement(descriptor, 5)
                        mask = mask or 32
                    }
                    6 -> {
                        g = composite.decodeStringElement(descriptor, 6)
                        mask = mask or 64
                    }
                    7 -> {
                        h = composite.decodeStringElement(descriptor, 7)
                        mask = mask or 128
                    }
                    8 -> {
                        i = composite.decodeStringElement(descriptor, 8)
                        mask = mask or 256
                    }
                    9 -> {
                        j = composite.decodeStringElement(descriptor, 9)
                        mask = mask or 512
                    }
                    10 -> {
                        k = composite.decodeStringElement(descriptor, 10)
                        mask = mask or 1024
                    }
                    11 -> {
                        l = composite.decodeStringElement(descriptor, 11)
                        mask = mask or 2048
                    }
                    12 -> {
                        m = composite.decodeStringElement(descriptor, 12)
                        mask = mask or 4096
                    }
                    13 -> {
                        n = composite.decodeStringElement(descriptor, 13)
                        mask = mask or 8192
                    }
                    14 -> {
                        o = composite.decodeStringElement(descriptor, 14)
                        mask = mask or 16384
                    }
                    15 -> {
                        p = composite.decodeStringElement(descriptor, 15)
                        mask = mask or 32768
                    }
                    16 -> {
                        q = composite.decodeStringElement(descriptor, 16)
                        mask = mask or 65536
                    }
                    17 -> {
                        r = composite.decodeStringElement(descriptor, 17)
                        mask = mask or 131072
                    }
                    18 -> {
                        s = composite.decodeStringElement(descriptor, 18)
                        mask = mask or 262144
                    }
                    19 -> {
                        t = composite.decodeStringElement(descriptor, 19)
                        mask = mask or 524288
                    }
                    20 -> {
                        u = composite.decodeStringElement(descriptor, 20)
                        mask = mask or 1048576
                    }
                    21 -> {
                        v = composite.decodeStringElement(descriptor, 21)
                        mask = mask or 2097152
                    }
                    22 -> {
                        w = composite.decodeStringElement(descriptor, 22)
                        mask = mask or 4194304
                    }
                    23 -> {
                        x = composite.decodeStringElement(descriptor, 23)
                        mask = mask or 8388608
                    }
                    24 -> {
                        y = composite.decodeStringElement(descriptor, 24)
                        mask = mask or 16777216
                    }
                    25 -> {
                        z = composite.decodeStringElement(descriptor, 25)
                        mask = mask or 33554432
                    }
                    26 -> {
                        // Bits 26 and 27 are the highest in use. All 28 bits sit below the sign
                        // bit, so the mask is never negative.
                        field26 = composite.decodeStringElement(descriptor, 26)
                        mask = mask or 67108864
                    }
                    27 -> {
                        // If the input holds only elements 0, 1 and 27, the mask ends as 1 + 2 +
                        // 134217728 = 134217731 and the other 25 strings remain null.
                        field27 = composite.decodeStringElement(descriptor, 27)
                        mask = mask or 134217728
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure comes after every element has been consumed, closing what beginStructure
        // opened.
        composite.endStructure(descriptor)
        // The mask comes first, then the values in element order 0 to 27. The cast of b to
        // List<RemoteItem>? checks only the List type at run time, because the element type is
        // erased. It yields null when element 1 was absent.
        return RemoteSettings(mask, a, b as List<RemoteItem>?, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z, field26, field27, null)
    }
    /**
     * The begin and end calls bracket write$Self, which receives the same descriptor, so its
     * element indices line up with those in deserialize.
     */
    override fun serialize(encoder: Encoder, value: RemoteSettings) {
        val composite = encoder.beginStructure(descriptor)
        RemoteSettings.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
