package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdUnit
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Thirteen strings (serial name "o5"; app.ads.AdUnit reads and writes it).
 */
@Keep
@Serializable(with = AdUnit::class)
data class AdUnitPayload(
    val a: String = "",
    val b: String = "",
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g: String = "",
    val h: String = "",
    val i: String = "",
    val j: String = "",
    val k: String = "",
    val l: String = "",
    val m: String = ""
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: String?,
        c: String?,
        d: String?,
        e: String?,
        f: String?,
        g: String?,
        h: String?,
        i: String?,
        j: String?,
        k: String?,
        l: String?,
        m: String?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0 && b != null) b else "",
        if ((seen0 and 0x4) != 0 && c != null) c else "",
        if ((seen0 and 0x8) != 0 && d != null) d else "",
        if ((seen0 and 0x10) != 0 && e != null) e else "",
        if ((seen0 and 0x20) != 0 && f != null) f else "",
        if ((seen0 and 0x40) != 0 && g != null) g else "",
        if ((seen0 and 0x80) != 0 && h != null) h else "",
        if ((seen0 and 0x100) != 0 && i != null) i else "",
        if ((seen0 and 0x200) != 0 && j != null) j else "",
        if ((seen0 and 0x400) != 0 && k != null) k else "",
        if ((seen0 and 0x800) != 0 && l != null) l else "",
        if ((seen0 and 0x1000) != 0 && m != null) m else ""
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: AdUnitPayload, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeStringElement(serialDesc, 1, self.b)
            output.encodeStringElement(serialDesc, 2, self.c)
            output.encodeStringElement(serialDesc, 3, self.d)
            output.encodeStringElement(serialDesc, 4, self.e)
            output.encodeStringElement(serialDesc, 5, self.f)
            output.encodeStringElement(serialDesc, 6, self.g)
            output.encodeStringElement(serialDesc, 7, self.h)
            output.encodeStringElement(serialDesc, 8, self.i)
            output.encodeStringElement(serialDesc, 9, self.j)
            output.encodeStringElement(serialDesc, 10, self.k)
            output.encodeStringElement(serialDesc, 11, self.l)
            output.encodeStringElement(serialDesc, 12, self.m)
        }
    }
}
