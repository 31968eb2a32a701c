/*
 * Converts AdUnitInfo to and from a kotlinx.serialization structure of 69 optional elements, each
 * named by one or two letters. The descriptor fixes the index of every element, childSerializers
 * gives each index its serializer, and deserialize reads by those same indices. While reading,
 * deserialize builds three Int bitmasks that record which indices were present. It passes them,
 * with the values, to the AdUnitInfo constructor. Writing goes through AdUnitInfo.`write$Self`,
 * bracketed by beginStructure and endStructure. Adding, removing or reordering an element means
 * changing the descriptor, childSerializers, both decode paths and the constructor argument list
 * together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.AdSource
import tech.jalvalor.core_sdk.core.AdUnitInfo
import app.ads.AdConfigSerializer2 as CoreSdkSerializer2

/**
 * Stateless singleton serializer. The descriptor and childSerializers are fixed, and every
 * deserialize call keeps its working values in locals, so one instance can serve any number of
 * calls.
 */
object CoreSdkSerializer : GeneratedSerializer<AdUnitInfo> {

    /**
     * The third constructor argument, 69, is the element count, and it must equal the number of
     * addElement calls. Each element gets its index from the order it is added, so the first is
     * index 0 and the last is index 68. Passing true marks the element optional: input may leave
     * it out, and its bit in the decode masks then stays clear.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g2", this, 69).apply {
            // The position here is the index used everywhere else. For example, "z" is the 25th
            // element added, so it gets index 24, and deserialize stores index 24 into z and sets
            // seen0 bit 24. Likewise "at" is the 44th element added, so it gets index 43 and sets
            // seen1 bit 11.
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
            addElement("q", true)
            addElement("r", true)
            addElement("s", true)
            addElement("t", true)
            addElement("u", true)
            addElement("v", true)
            addElement("w", true)
            addElement("x", true)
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
            addElement("aj", true)
            addElement("ak", true)
            addElement("al", true)
            addElement("am", true)
            addElement("an", true)
            addElement("ao", true)
            addElement("ap", true)
            addElement("aq", true)
            addElement("ar", true)
            addElement("at", true)
            addElement("au", true)
            addElement("av", true)
            addElement("aw", true)
            addElement("ax", true)
            addElement("ay", true)
            addElement("az", true)
            addElement("ba", true)
            addElement("bb", true)
            addElement("bc", true)
            addElement("bd", true)
            addElement("be", true)
            addElement("bf", true)
            addElement("bg", true)
            addElement("bh", true)
            addElement("bi", true)
            addElement("bj", true)
            addElement("bk", true)
            addElement("bl", true)
            addElement("bm", true)
            addElement("bn", true)
            addElement("bo", true)
            addElement("bp", true)
            addElement("bq", true)
            addElement("br", true)
            addElement("bs", true)
        }

    /**
     * Gives one serializer per element, in descriptor index order, so entry n has to describe the
     * same type that deserialize reads at index n. For example, entry 41 is LongSerializer, which
     * matches decodeLongElement at index 41, and entries 50 to 55 are DoubleSerializer, which
     * match decodeDoubleElement for ba through bf.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        DoubleSerializer,
        DoubleSerializer,
        NullableSerializerWrapper(StringSerializer),
        NullableSerializerWrapper(IntSerializer),
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        NullableSerializerWrapper(CoreSdkSerializer2),
        IntSerializer,
        IntSerializer,
        IntSerializer,
        BooleanSerializer,
        IntSerializer,
        BooleanSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        StringSerializer,
        IntSerializer,
        StringSerializer,
        IntSerializer,
        StringSerializer,
        IntSerializer,
        NullableSerializerWrapper(IntSerializer),
        NullableSerializerWrapper(DoubleSerializer),
        StringSerializer,
        IntSerializer,
        StringSerializer,
        LongSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        IntSerializer,
        DoubleSerializer,
        DoubleSerializer,
        DoubleSerializer,
        DoubleSerializer,
        DoubleSerializer,
        DoubleSerializer,
        BooleanSerializer,
        DoubleSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer
    )

    /**
     * Reads one AdUnitInfo. It either takes every element in fixed order, when the format allows,
     * or loops over whatever indices the format reports. Both paths fill the same locals and masks
     * and then call the same constructor.
     */
    override fun deserialize(decoder: Decoder): AdUnitInfo {
        // Opens the composite that endStructure closes further down. Every element read between
        // the two calls refers to descriptor indices.
        val dec = decoder.beginStructure(descriptor)
        // One bit per element read: elements 0-31, 32-63 and 64-68; unset bits get the defaults
        var seen0 = 0
        var seen1 = 0
        var seen2 = 0
        // These starting values are placeholders for elements the input leaves out. A String local
        // can still be null after reading only when its element never appeared, and then its mask
        // bit is also clear.
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f = 0.0
        var g = 0.0
        var h: AdConfig<String>? = null
        var i: AdConfig<Int>? = null
        var j = 0
        var k = 0
        var l = 0
        var m = 0
        var n: String? = null
        var o = 0
        var p = 0
        var q: AdConfig<AdSource>? = null
        var r = 0
        var s = 0
        var t = 0
        var u = false
        var v = 0
        var w = false
        var x: String? = null
        var z = 0
        var aa = 0
        var ab = 0
        var ac = 0
        var ad = 0
        var ae = 0
        var af: String? = null
        var ag = 0
        var ah: String? = null
        var ai = 0
        var aj: String? = null
        var ak = 0
        var al: AdConfig<Int>? = null
        var am: AdConfig<Double>? = null
        var an: String? = null
        var ao = 0
        var ap: String? = null
        var aq = 0L
        var ar: String? = null
        var at = 0
        var au = 0
        var av: String? = null
        var aw = 0
        var ax = 0
        var ay = 0
        var az = 0
        var ba = 0.0
        var bb = 0.0
        var bc = 0.0
        var bd = 0.0
        var be = 0.0
        var bf = 0.0
        var bg = false
        var bh = 0.0
        var bi: String? = null
        var bj: String? = null
        var bk: String? = null
        var bl: String? = null
        var bm: String? = null
        var bn: String? = null
        var bo: String? = null
        var bp: String? = null
        var bq: String? = null
        var br: String? = null
        var bs: String? = null
        // When the format says decodeSequentially, it promises every element in index order with
        // none missing. That lets all 69 be read in one straight pass with no index lookups.
        if (dec.decodeSequentially()) {
            a = dec.decodeStringElement(descriptor, 0)
            b = dec.decodeStringElement(descriptor, 1)
            c = dec.decodeStringElement(descriptor, 2)
            d = dec.decodeStringElement(descriptor, 3)
            e = dec.decodeStringElement(descriptor, 4)
            f = dec.decodeDoubleElement(descriptor, 5)
            g = dec.decodeDoubleElement(descriptor, 6)
            // On this path the previous value passed is null, because each element is read exactly
            // once. The loop path passes the current local instead.
            h = dec.decodeNullableSerializableElement(descriptor, 7, NullableSerializerWrapper(StringSerializer), null)
            i = dec.decodeNullableSerializableElement(descriptor, 8, NullableSerializerWrapper(IntSerializer), null)
            j = dec.decodeIntElement(descriptor, 9)
            k = dec.decodeIntElement(descriptor, 10)
            l = dec.decodeIntElement(descriptor, 11)
            m = dec.decodeIntElement(descriptor, 12)
            n = dec.decodeStringElement(descriptor, 13)
            o = dec.decodeIntElement(descriptor, 14)
            p = dec.decodeIntElement(descriptor, 15)
            // Index 16 uses NullableSerializerWrapper around CoreSdkSerializer2, matching entry 16
            // of childSerializers.
            q = dec.decodeNullableSerializableElement(descriptor, 16, NullableSerializerWrapper(CoreSdkSerializer2), null)
            r = dec.decodeIntElement(descriptor, 17)
            s = dec.decodeIntElement(descriptor, 18)
            t = dec.decodeIntElement(descriptor, 19)
            u = dec.decodeBooleanElement(descriptor, 20)
            v = dec.decodeIntElement(descriptor, 21)
            w = dec.decodeBooleanElement(descriptor, 22)
            x = dec.decodeStringElement(descriptor, 23)
            z = dec.decodeIntElement(descriptor, 24)
            aa = dec.decodeIntElement(descriptor, 25)
            ab = dec.decodeIntElement(descriptor, 26)
            ac = dec.decodeIntElement(descriptor, 27)
            ad = dec.decodeIntElement(descriptor, 28)
            ae = dec.decodeIntElement(descriptor, 29)
            af = dec.decodeStringElement(descriptor, 30)
            ag = dec.decodeIntElement(descriptor, 31)
            ah = dec.decodeStringElement(descriptor, 32)
            ai = dec.decodeIntElement(descriptor, 33)
            aj = dec.decodeStringElement(descriptor, 34)
            ak = dec.decodeIntElement(descriptor, 35)
            al = dec.decodeNullableSerializableElement(descriptor, 36, NullableSerializerWrapper(IntSerializer), null)
            am = dec.decodeNullableSerializableElement(descriptor, 37, NullableSerializerWrapper(DoubleSerializer), null)
            an = dec.decodeStringElement(descriptor, 38)
            ao = dec.decodeIntElement(descriptor, 39)
            ap = dec.decodeStringElement(descriptor, 40)
            // aq is the only Long element, so index 41 is the only place decodeLongElement is
            // called.
            aq = dec.decodeLongElement(descriptor, 41)
            ar = dec.decodeStringElement(descriptor, 42)
            at = dec.decodeIntElement(descriptor, 43)
            au = dec.decodeIntElement(descriptor, 44)
            av = dec.decodeStringElement(descriptor, 45)
            aw = dec.decodeIntElement(descriptor, 46)
            ax = dec.decodeIntElement(descriptor, 47)
            ay = dec.decodeIntElement(descriptor, 48)
            az = dec.decodeIntElement(descriptor, 49)
            ba = dec.decodeDoubleElement(descriptor, 50)
            bb = dec.decodeDoubleElement(descriptor, 51)
            bc = dec.decodeDoubleElement(descriptor, 52)
            bd = dec.decodeDoubleElement(descriptor, 53)
            be = dec.decodeDoubleElement(descriptor, 54)
            bf = dec.decodeDoubleElement(descriptor, 55)
            bg = dec.decodeBooleanElement(descriptor, 56)
            bh = dec.decodeDoubleElement(descriptor, 57)
            bi = dec.decodeStringElement(descriptor, 58)
            bj = dec.decodeStringElement(descriptor, 59)
            bk = dec.decodeStringElement(descriptor, 60)
            bl = dec.decodeStringElement(descriptor, 61)
            bm = dec.decodeStringElement(descriptor, 62)
            bn = dec.decodeStringElement(descriptor, 63)
            bo = dec.decodeStringElement(descriptor, 64)
            bp = dec.decodeStringElement(descriptor, 65)
            bq = dec.decodeStringElement(descriptor, 66)
            br = dec.decodeStringElement(descriptor, 67)
            bs = dec.decodeStringElement(descriptor, 68)
            // Every element was read, so every bit must be set. -1 is all 32 bits set in two's
            // complement, which covers indices 0 to 63 in seen0 and seen1.
            seen0 = -1
            seen1 = -1
            // Only indices 64 to 68 live in seen2, which is five bits. 31 is binary 11111, bits 0
            // to 4, so the constructor sees all five as present.
            seen2 = 31
        } else {
            // General path: the format names the next element index, in any order and possibly
            // skipping some, until it reports DECODE_DONE.
            loop@ while (true) {
                // Each index maps to mask word index / 32 and bit index % 32. For example, 45
                // gives word 1, bit 13, so seen1 gets 1 shl 13, as in case 45. Any index outside 0
                // to 68 falls to the else branch and throws UnknownFieldException with that index.
                when (val decodeElementIndex = dec.decodeElementIndex(descriptor)) {
                    // The loop ends only here or by an exception, so the masks reflect exactly the
                    // indices that were read.
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> { a = dec.decodeStringElement(descriptor, 0); seen0 = seen0 or (1 shl 0) }
                    1 -> { b = dec.decodeStringElement(descriptor, 1); seen0 = seen0 or (1 shl 1) }
                    2 -> { c = dec.decodeStringElement(descriptor, 2); seen0 = seen0 or (1 shl 2) }
                    3 -> { d = dec.decodeStringElement(descriptor, 3); seen0 = seen0 or (1 shl 3) }
                    4 -> { e = dec.decodeStringElement(descriptor, 4); seen0 = seen0 or (1 shl 4) }
                    5 -> { f = dec.decodeDoubleElement(descriptor, 5); seen0 = seen0 or (1 shl 5) }
                    6 -> { g = dec.decodeDoubleElement(descriptor, 6); seen0 = seen0 or (1 shl 6) }
                    // The current h is passed as the previous value. If index 7 shows up more than
                    // once, the decoder gets the value read so far rather than null.
                    7 -> { h = dec.decodeNullableSerializableElement(descriptor, 7, NullableSerializerWrapper(StringSerializer), h); seen0 = seen0 or (1 shl 7) }
                    8 -> { i = dec.decodeNullableSerializableElement(descriptor, 8, NullableSerializerWrapper(IntSerializer), i); seen0 = seen0 or (1 shl 8) }
                    9 -> { j = dec.decodeIntElement(descriptor, 9); seen0 = seen0 or (1 shl 9) }
                    10 -> { k = dec.decodeIntElement(descriptor, 10); seen0 = seen0 or (1 shl 10) }
                    11 -> { l = dec.decodeIntElement(descriptor, 11); seen0 = seen0 or (1 shl 11) }
                    12 -> { m = dec.decodeIntElement(descriptor, 12); seen0 = seen0 or (1 shl 12) }
                    13 -> { n = dec.decodeStringElement(descriptor, 13); seen0 = seen0 or (1 shl 13) }
                    14 -> { o = dec.decodeIntElement(descriptor, 14); seen0 = seen0 or (1 shl 14) }
                    15 -> { p = dec.decodeIntElement(descriptor, 15); seen0 = seen0 or (1 shl 15) }
                    // Same previous-value handling as index 7, applied to q with the
                    // CoreSdkSerializer2 wrapper.
                    16 -> { q = dec.decodeNullableSerializableElement(descriptor, 16, NullableSerializerWrapper(CoreSdkSerializer2), q); seen0 = seen0 or (1 shl 16) }
                    17 -> { r = dec.decodeIntElement(descriptor, 17); seen0 = seen0 or (1 shl 17) }
                    18 -> { s = dec.decodeIntElement(descriptor, 18); seen0 = seen0 or (1 shl 18) }
                    19 -> { t = dec.decodeIntElement(descriptor, 19); seen0 = seen0 or (1 shl 19) }
                    20 -> { u = dec.decodeBooleanElement(descriptor, 20); seen0 = seen0 or (1 shl 20) }
                    21 -> { v = dec.decodeIntElement(descriptor, 21); seen0 = seen0 or (1 shl 21) }
                    22 -> { w = dec.decodeBooleanElement(descriptor, 22); seen0 = seen0 or (1 shl 22) }
                    23 -> { x = dec.decodeStringElement(descriptor, 23); seen0 = seen0 or (1 shl 23) }
                    24 -> { z = dec.decodeIntElement(descriptor, 24); seen0 = seen0 or (1 shl 24) }
                    25 -> { aa = dec.decodeIntElement(descriptor, 25); seen0 = seen0 or (1 shl 25) }
                    26 -> { ab = dec.decodeIntElement(descriptor, 26); seen0 = seen0 or (1 shl 26) }
                    27 -> { ac = dec.decodeIntElement(descriptor, 27); seen0 = seen0 or (1 shl 27) }
                    28 -> { ad = dec.decodeIntElement(descriptor, 28); seen0 = seen0 or (1 shl 28) }
                    29 -> { ae = dec.decodeIntElement(descriptor, 29); seen0 = seen0 or (1 shl 29) }
                    30 -> { af = dec.decodeStringElement(descriptor, 30); seen0 = seen0 or (1 shl 30) }
                    // 1 shl 31 is the sign bit, Int.MIN_VALUE. ORing it in still marks just one
                    // element, index 31, so a negative seen0 is expected here.
                    31 -> { ag = dec.decodeIntElement(descriptor, 31); seen0 = seen0 or (1 shl 31) }
                    // From index 32 onward the bits move to seen1 and restart at bit 0, so index
                    // 32 is seen1 bit 0 and index 63 is seen1 bit 31.
                    32 -> { ah = dec.decodeStringElement(descriptor, 32); seen1 = seen1 or (1 shl 0) }
                    33 -> { ai = dec.decodeIntElement(descriptor, 33); seen1 = seen1 or (1 shl 1) }
                    34 -> { aj = dec.decodeStringElement(descriptor, 34); seen1 = seen1 or (1 shl 2) }
                    35 -> { ak = dec.decodeIntElement(descriptor, 35); seen1 = seen1 or (1 shl 3) }
                    // Index 36 falls in seen1 at bit 4, since 36 - 32 = 4, and passes al as the
                    // previous value.
                    36 -> { al = dec.decodeNullableSerializableElement(descriptor, 36, NullableSerializerWrapper(IntSerializer), al); seen1 = seen1 or (1 shl 4) }
                    37 -> { am = dec.decodeNullableSerializableElement(descriptor, 37, NullableSerializerWrapper(DoubleSerializer), am); seen1 = seen1 or (1 shl 5) }
                    38 -> { an = dec.decodeStringElement(descriptor, 38); seen1 = seen1 or (1 shl 6) }
                    39 -> { ao = dec.decodeIntElement(descriptor, 39); seen1 = seen1 or (1 shl 7) }
                    40 -> { ap = dec.decodeStringElement(descriptor, 40); seen1 = seen1 or (1 shl 8) }
                    // aq is read as a Long, matching LongSerializer at childSerializers entry 41.
                    41 -> { aq = dec.decodeLongElement(descriptor, 41); seen1 = seen1 or (1 shl 9) }
                    42 -> { ar = dec.decodeStringElement(descriptor, 42); seen1 = seen1 or (1 shl 10) }
                    43 -> { at = dec.decodeIntElement(descriptor, 43); seen1 = seen1 or (1 shl 11) }
                    44 -> { au = dec.decodeIntElement(descriptor, 44); seen1 = seen1 or (1 shl 12) }
                    45 -> { av = dec.decodeStringElement(descriptor, 45); seen1 = seen1 or (1 shl 13) }
                    46 -> { aw = dec.decodeIntElement(descriptor, 46); seen1 = seen1 or (1 shl 14) }
                    47 -> { ax = dec.decodeIntElement(descriptor, 47); seen1 = seen1 or (1 shl 15) }
                    48 -> { ay = dec.decodeIntElement(descriptor, 48); seen1 = seen1 or (1 shl 16) }
                    49 -> { az = dec.decodeIntElement(descriptor, 49); seen1 = seen1 or (1 shl 17) }
                    50 -> { ba = dec.decodeDoubleElement(descriptor, 50); seen1 = seen1 or (1 shl 18) }
                    51 -> { bb = dec.decodeDoubleElement(descriptor, 51); seen1 = seen1 or (1 shl 19) }
                    52 -> { bc = dec.decodeDoubleElement(descriptor, 52); seen1 = seen1 or (1 shl 20) }
                    53 -> { bd = dec.decodeDoubleElement(descriptor, 53); seen1 = seen1 or (1 shl 21) }
                    54 -> { be = dec.decodeDoubleElement(descriptor, 54); seen1 = seen1 or (1 shl 22) }
                    55 -> { bf = dec.decodeDoubleElement(descriptor, 55); seen1 = seen1 or (1 shl 23) }
                    // bg is the last Boolean element, at index 56, which is seen1 bit 24.
                    56 -> { bg = dec.decodeBooleanElement(descriptor, 56); seen1 = seen1 or (1 shl 24) }
                    57 -> { bh = dec.decodeDoubleElement(descriptor, 57); seen1 = seen1 or (1 shl 25) }
                    58 -> { bi = dec.decodeStringElement(descriptor, 58); seen1 = seen1 or (1 shl 26) }
                    59 -> { bj = dec.decodeStringElement(descriptor, 59); seen1 = seen1 or (1 shl 27) }
                    60 -> { bk = dec.decodeStringElement(descriptor, 60); seen1 = seen1 or (1 shl 28) }
                    61 -> { bl = dec.decodeStringElement(descriptor, 61); seen1 = seen1 or (1 shl 29) }
                    62 -> { bm = dec.decodeStringElement(descriptor, 62); seen1 = seen1 or (1 shl 30) }
                    63 -> { bn = dec.decodeStringElement(descriptor, 63); seen1 = seen1 or (1 shl 31) }
                    // seen2 starts at bit 0 for index 64. The last element, index 68, sets bit 4
                    // (value 16). When all five appear, seen2 reaches 31, the same value the
                    // sequential path assigns.
                    64 -> { bo = dec.decodeStringElement(descriptor, 64); seen2 = seen2 or (1 shl 0) }
                    65 -> { bp = dec.decodeStringElement(descriptor, 65); seen2 = seen2 or (1 shl 1) }
                    66 -> { bq = dec.decodeStringElement(descriptor, 66); seen2 = seen2 or (1 shl 2) }
                    67 -> { br = dec.decodeStringElement(descriptor, 67); seen2 = seen2 or (1 shl 3) }
                    68 -> { bs = dec.decodeStringElement(descriptor, 68); seen2 = seen2 or (1 shl 4) }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        // Closes the structure opened at the start. Both the sequential path and the loop reach
        // this call before any AdUnitInfo is built.
        dec.endStructure(descriptor)
        // Arguments go in a fixed order: the three masks first, then the 69 values in descriptor
        // index order, then a trailing null. Per the comment above seen0, elements whose bits are
        // clear get defaults rather than these placeholder locals. Moving any argument shifts
        // every value after it onto the wrong parameter.
        return AdUnitInfo(
            seen0,
            seen1,
            seen2,
            a,
            b,
            c,
            d,
            e,
            f,
            g,
            h,
            i,
            j,
            k,
            l,
            m,
            n,
            o,
            p,
            q,
            r,
            s,
            t,
            u,
            v,
            w,
            x,
            z,
            aa,
            ab,
            ac,
            ad,
            ae,
            af,
            ag,
            ah,
            ai,
            aj,
            ak,
            al,
            am,
            an,
            ao,
            ap,
            aq,
            ar,
            at,
            au,
            av,
            aw,
            ax,
            ay,
            az,
            ba,
            bb,
            bc,
            bd,
            be,
            bf,
            bg,
            bh,
            bi,
            bj,
            bk,
            bl,
            bm,
            bn,
            bo,
            bp,
            bq,
            br,
            bs,
            null
        )
    }

    /**
     * Writes value as a composite using this object's descriptor. The per-element writing is done
     * by AdUnitInfo.`write$Self`, which receives the open encoder and the same descriptor.
     */
    override fun serialize(encoder: Encoder, value: AdUnitInfo) {
        // The structure has to be open before `write$Self` writes elements, and it is closed right
        // after, mirroring the begin and end calls in deserialize.
        val enc = encoder.beginStructure(descriptor)
        // `write$Self` takes the descriptor so that the element indices it writes line up with the
        // ones deserialize reads.
        AdUnitInfo.`write$Self`(value, enc, descriptor)
        // Closes the composite. An encoder that had the structure left open would not finish
        // writing this value.
        enc.endStructure(descriptor)
    }
}
