/*
 * Converts CoreConfig to and from a kotlinx.serialization structure of 33 optional elements:
 * booleans, longs, ints, doubles, strings and lists. The descriptor fixes each element's name and
 * index, and childSerializers gives the serializer for each index in the same order. deserialize
 * reads values into locals, records which indices arrived in two bit masks, then hands values and
 * masks to CoreConfig's serialization constructor. serialize delegates field writing to
 * CoreConfig's write$Self inside a begin/end structure pair. Adding, removing or reordering an
 * element means changing the descriptor, childSerializers, both decode branches, the mask bits and
 * the constructor call together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdUnitInfo as CoreSdkBaseResponse
import tech.jalvalor.core_sdk.core.CacheConfig as CoreConfig

/**
 * The opt-in is required because GeneratedSerializer and PluginGeneratedSerialDescriptor are
 * marked as internal serialization API.
 */
@OptIn(InternalSerializationApi::class)
object CoreConfigSerializer : GeneratedSerializer<CoreConfig> {
    /**
     * Declares 33 elements, and the third argument must equal the number of addElement calls. The
     * order of those calls assigns indices 0 to 32, so "a" is 0, "r" is 16 and "ai" is 32. The
     * true flag marks every element optional, so input may omit any of them.
     */
    override val descriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g3", CoreConfigSerializer, 33).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
        addElement("h", true)
        addElement("i", true)
        addElement("j", true)
        addElement("k", true)
        addElement("l", true)
        addElement("m", true)
        addElement("n", true)
        addElement("o", true)
        addElement("p", true)
        addElement("r", true)
        addElement("s", true)
        addElement("t", true)
        addElement("u", true)
        addElement("w", true)
        addElement("x", true)
        addElement("y", true)
        addElement("z", true)
        addElement("aa", true)
        addElement("ab", true)
        addElement("ac", true)
        addElement("ad", true)
        addElement("ae", true)
        addElement("af", true)
        addElement("ag", true)
        addElement("ah", true)
        addElement("ai", true)
    }

    /**
     * Returns one serializer per element in descriptor order; for example, index 1 uses a
     * CopyOnWriteListSerializer over CoreSdkSerializer and index 9 a String serializer. These
     * types must agree with the element reads in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            Boolean.serializer(),
            CopyOnWriteListSerializer(CoreSdkSerializer),
            Long.serializer(),
            CopyOnWriteListSerializer(String.serializer()),
            Long.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Double.serializer(),
            Int.serializer(),
            String.serializer(),
            Int.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Double.serializer(),
            Boolean.serializer(),
            String.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            CopyOnWriteListSerializer(String.serializer()),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer()
        )
    }

    /**
     * Reads a CoreConfig in one of two ways chosen by the decoder, then closes the structure and
     * builds the object from all 33 values plus the masks.
     */
    override fun deserialize(decoder: Decoder): CoreConfig {
        val serialDesc = descriptor
        val beginStructure = decoder.beginStructure(serialDesc)
        // Bit masks of the elements read, handed to the serialization constructor
        var seen0 = 0
        // 33 elements do not fit in one 32-bit Int, so seen0 holds indices 0 to 31 and bit 0 of
        // seen1 holds index 32.
        var seen1 = 0
        // Locals start at zero, false or null and keep that value for any element absent from the
        // input; the mask, not the value, records whether an element was read.
        var flagA = false
        // The three list locals are nullable and stay null when their element is missing.
        var listB: CopyOnWriteList<CoreSdkBaseResponse>? = null
        var longC = 0L
        var listD: CopyOnWriteList<String>? = null
        var longE = 0L
        var flagF = false
        var flagG = false
        var doubleH = 0.0
        var intI = 0
        var stringJ: String? = null
        var intK = 0
        var intL = 0
        var flagM = false
        var intN = 0
        var flagO = false
        var stringP: String? = null
        var stringR: String? = null
        var stringS: String? = null
        var intT = 0
        var doubleU = 0.0
        var flagW = false
        var stringX: String? = null
        var intY = 0
        var flagZ = false
        var flagAa = false
        var flagAb = false
        var listAc: CopyOnWriteList<String>? = null
        var intAd = 0
        var intAe = 0
        var intAf = 0
        var intAg = 0
        var intAh = 0
        var intAi = 0
        // When the format promises every element in index order, values are read straight through
        // without asking the decoder for indices.
        if (beginStructure.decodeSequentially()) {
            flagA = beginStructure.decodeBooleanElement(serialDesc, 0)
            // No list has been read yet in this branch, so null is passed as the previous value.
            listB = beginStructure.decodeSerializableElement(
                serialDesc,
                1,
                CopyOnWriteListSerializer(CoreSdkSerializer),
                null
            )
            // Each read names its index, which must match the descriptor; swapping two of these
            // lines would put values into the wrong locals.
            longC = beginStructure.decodeLongElement(serialDesc, 2)
            listD = beginStructure.decodeSerializableElement(
                serialDesc,
                3,
                CopyOnWriteListSerializer(String.serializer()),
                null
            )
            longE = beginStructure.decodeLongElement(serialDesc, 4)
            flagF = beginStructure.decodeBooleanElement(serialDesc, 5)
            flagG = beginStructure.decodeBooleanElement(serialDesc, 6)
            doubleH = beginStructure.decodeDoubleElement(serialDesc, 7)
            intI = beginStructure.decodeIntElement(serialDesc, 8)
            stringJ = beginStructure.decodeStringElement(serialDesc, 9)
            intK = beginStructure.decodeIntElement(serialDesc, 10)
            intL = beginStructure.decodeIntElement(serialDesc, 11)
            flagM = beginStructure.decodeBooleanElement(serialDesc, 12)
            intN = beginStructure.decodeIntElement(serialDesc, 13)
            flagO = beginStructure.decodeBooleanElement(serialDesc, 14)
            stringP = beginStructure.decodeStringElement(serialDesc, 15)
            stringR = beginStructure.decodeStringElement(serialDesc, 16)
            stringS = beginStructure.decodeStringElement(serialDesc, 17)
            intT = beginStructure.decodeIntElement(serialDesc, 18)
            doubleU = beginStructure.decodeDoubleElement(serialDesc, 19)
            flagW = beginStructure.decodeBooleanElement(serialDesc, 20)
            stringX = beginStructure.decodeStringElement(serialDesc, 21)
            intY = beginStructure.decodeIntElement(serialDesc, 22)
            flagZ = beginStructure.decodeBooleanElement(serialDesc, 23)
            flagAa = beginStructure.decodeBooleanElement(serialDesc, 24)
            flagAb = beginStructure.decodeBooleanElement(serialDesc, 25)
            listAc = beginStructure.decodeSerializableElement(
                serialDesc,
                26,
                CopyOnWriteListSerializer(String.serializer()),
                null
            )
            intAd = beginStructure.decodeIntElement(serialDesc, 27)
            intAe = beginStructure.decodeIntElement(serialDesc, 28)
            intAf = beginStructure.decodeIntElement(serialDesc, 29)
            intAg = beginStructure.decodeIntElement(serialDesc, 30)
            intAh = beginStructure.decodeIntElement(serialDesc, 31)
            intAi = beginStructure.decodeIntElement(serialDesc, 32)
            // -1 has all 32 bits set, marking indices 0 to 31 as read, and seen1 = 1 marks index
            // 32.
            seen0 = -1
            seen1 = 1
        } else {
            // Otherwise the decoder names elements by index in any order, returning -1 once no
            // elements remain.
            var readNext = true
            while (readNext) {
                val decodeElementIndex = beginStructure.decodeElementIndex(serialDesc)
                // An index outside 0 to 32 throws UnknownFieldException rather than being skipped.
                when (decodeElementIndex) {
                    -1 -> readNext = false
                    0 -> {
                        flagA = beginStructure.decodeBooleanElement(serialDesc, 0)
                        // Each branch sets bit 1 shl index, so index 0 sets 1, index 1 sets 2 and
                        // index 2 sets 4.
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        // Any list already read for this index is passed back as the previous
                        // value instead of null.
                        listB = beginStructure.decodeSerializableElement(
                            serialDesc,
                            1,
                            CopyOnWriteListSerializer(CoreSdkSerializer),
                            listB
                        )
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        longC = beginStructure.decodeLongElement(serialDesc, 2)
                        seen0 = seen0 or 4
                    }
                    3 -> {
                        listD = beginStructure.decodeSerializableElement(
                            serialDesc,
                            3,
                            CopyOnWriteListSerializer(String.serializer()),
                            listD
                        )
                        seen0 = seen0 or 8
                    }
                    4 -> {
                        longE = beginStructure.decodeLongElement(serialDesc, 4)
                        // Index 4 sets 16 = 1 shl 4. Setting a different bit than the index read
                        // would misreport which element arrived.
                        seen0 = seen0 or 16
                    }
                    5 -> {
                        flagF = beginStructure.decodeBooleanElement(serialDesc, 5)
                        seen0 = seen0 or 32
                    }
                    6 -> {
                        flagG = beginStructure.decodeBooleanElement(serialDesc, 6)
                        seen0 = seen0 or 64
                    }
                    7 -> {
                        doubleH = beginStructure.decodeDoubleElement(serialDesc, 7)
                        seen0 = seen0 or 128
                    }
                    8 -> {
                        intI = beginStructure.decodeIntElement(serialDesc, 8)
                        // Index 8 sets 256, which is 1 shl 8; later branches keep doubling the
                        // same way.
                        seen0 = seen0 or 256
                    }
                    9 -> {
                        // String locals stay null when their element is absent and are passed to
                        // the constructor as nullable values.
                        stringJ = beginStructure.decodeStringElement(serialDesc, 9)
                        seen0 = seen0 or 512
                    }
                    10 -> {
                        intK = beginStructure.decodeIntElement(serialDesc, 10)
                        seen0 = seen0 or 1024
                    }
                    11 -> {
                        intL = beginStructure.decodeIntElement(serialDesc, 11)
                        seen0 = seen0 or 2048
                    }
                    12 -> {
                        flagM = beginStructure.decodeBooleanElement(serialDesc, 12)
                        seen0 = seen0 or 4096
                    }
                    13 -> {
                        intN = beginStructure.decodeIntElement(serialDesc, 13)
                        seen0 = seen0 or 8192
                    }
                    14 -> {
                        flagO = beginStructure.decodeBooleanElement(serialDesc, 14)
                        seen0 = seen0 or 16384
                    }
                    15 -> {
                        stringP = beginStructure.decodeStringElement(serialDesc, 15)
                        seen0 = seen0 or 32768
                    }
                    16 -> {
                        // Index 16 is "r" because the names skip "q"; its bit is 65536 = 1 shl 16,
                        // since the index follows position in the descriptor, not the letter.
                        stringR = beginStructure.decodeStringElement(serialDesc, 16)
                        seen0 = seen0 or 65536
                    }
                    17 -> {
                        stringS = beginStructure.decodeStringElement(serialDesc, 17)
                        seen0 = seen0 or 131072
                    }
                    18 -> {
                        intT = beginStructure.decodeIntElement(serialDesc, 18)
                        seen0 = seen0 or 262144
                    }
                    19 -> {
                        doubleU = beginStructure.decodeDoubleElement(serialDesc, 19)
                        seen0 = seen0 or 524288
                    }
                    20 -> {
                        // "v" is also absent, so "w" holds index 20 and sets 1048576 = 1 shl 20.
                        flagW = beginStructure.decodeBooleanElement(serialDesc, 20)
                        seen0 = seen0 or 1048576
                    }
                    21 -> {
                        stringX = beginStructure.decodeStringElement(serialDesc, 21)
                        seen0 = seen0 or 2097152
                    }
                    22 -> {
                        intY = beginStructure.decodeIntElement(serialDesc, 22)
                        seen0 = seen0 or 4194304
                    }
                    23 -> {
                        flagZ = beginStructure.decodeBooleanElement(serialDesc, 23)
                        seen0 = seen0 or 8388608
                    }
                    24 -> {
                        flagAa = beginStructure.decodeBooleanElement(serialDesc, 24)
                        seen0 = seen0 or 16777216
                    }
                    25 -> {
                        flagAb = beginStructure.decodeBooleanElement(serialDesc, 25)
                        seen0 = seen0 or 33554432
                    }
                    26 -> {
                        // Index 26, the third list, uses the same String list serializer as index
                        // 3 and sets 67108864 = 1 shl 26.
                        listAc = beginStructure.decodeSerializableElement(
                            serialDesc,
                            26,
                            CopyOnWriteListSerializer(String.serializer()),
                            listAc
                        )
                        seen0 = seen0 or 67108864
                    }
                    27 -> {
                        intAd = beginStructure.decodeIntElement(serialDesc, 27)
                        seen0 = seen0 or 134217728
                    }
                    28 -> {
                        intAe = beginStructure.decodeIntElement(serialDesc, 28)
                        seen0 = seen0 or 268435456
                    }
                    29 -> {
                        intAf = beginStructure.decodeIntElement(serialDesc, 29)
                        seen0 = seen0 or 536870912
                    }
                    30 -> {
                        intAg = beginStructure.decodeIntElement(serialDesc, 30)
                        // Index 30 sets 1073741824 = 1 shl 30, the highest positive bit of an Int.
                        seen0 = seen0 or 1073741824
                    }
                    31 -> {
                        intAh = beginStructure.decodeIntElement(serialDesc, 31)
                        // Index 31 needs the sign bit, 1 shl 31, which as an Int is Int.MIN_VALUE,
                        // so seen0 turns negative once this element is read.
                        seen0 = seen0 or Int.MIN_VALUE
                    }
                    32 -> {
                        intAi = beginStructure.decodeIntElement(serialDesc, 32)
                        // Index 32 moves into the second mask as its bit 0; one more element would
                        // take bit 1 of seen1.
                        seen1 = seen1 or 1
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        // Every beginStructure is paired with endStructure before the result is built, letting the
        // format finish reading the object.
        beginStructure.endStructure(serialDesc)
        // Arguments are the two masks, then the 33 values in index order, then null for the
        // constructor's marker parameter. That marker is what distinguishes this mask-taking
        // constructor from the ordinary one.
        return CoreConfig(
            seen0,
            seen1,
            flagA,
            listB,
            longC,
            listD,
            longE,
            flagF,
            flagG,
            doubleH,
            intI,
            stringJ,
            intK,
            intL,
            flagM,
            intN,
            flagO,
            stringP,
            stringR,
            stringS,
            intT,
            doubleU,
            flagW,
            stringX,
            intY,
            flagZ,
            flagAa,
            flagAb,
            listAc,
            intAd,
            intAe,
            intAf,
            intAg,
            intAh,
            intAi,
            null
        )
    }

    /**
     * The begin/end pair brackets the fields that CoreConfig.write$Self writes, mirroring
     * deserialize.
     */
    override fun serialize(encoder: Encoder, value: CoreConfig) {
        val serialDesc = descriptor
        val beginStructure = encoder.beginStructure(serialDesc)
        CoreConfig.`write$Self`(value, beginStructure, serialDesc)
        beginStructure.endStructure(serialDesc)
    }
}
