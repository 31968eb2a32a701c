package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdConfigSerializer3
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Twenty strings (serial name "i2"; app.ads.AdConfigSerializer3 reads and writes it).
 */
@Keep
@Serializable(with = AdConfigSerializer3::class)
data class AdConfigPayload(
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
    val m: String = "",
    val n: String = "",
    val o: String = "",
    val p: String = "",
    val q: String = "",
    val r: String = "",
    val s: String = "",
    val t: String = ""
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
        n: String?,
        o: String?,
        p: String?,
        q: String?,
        r: String?,
        s: String?,
        t: String?,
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
        if ((seen0 and 0x1000) != 0 && m != null) m else "",
        if ((seen0 and 0x2000) != 0 && n != null) n else "",
        if ((seen0 and 0x4000) != 0 && o != null) o else "",
        if ((seen0 and 0x8000) != 0 && p != null) p else "",
        if ((seen0 and 0x10000) != 0 && q != null) q else "",
        if ((seen0 and 0x20000) != 0 && r != null) r else "",
        if ((seen0 and 0x40000) != 0 && s != null) s else "",
        if ((seen0 and 0x80000) != 0 && t != null) t else ""
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: AdConfigPayload, output: CompositeEncoder, serialDesc: SerialDescriptor) {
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
            output.encodeStringElement(serialDesc, 13, self.n)
            output.encodeStringElement(serialDesc, 14, self.o)
            output.encodeStringElement(serialDesc, 15, self.p)
            output.encodeStringElement(serialDesc, 16, self.q)
            output.encodeStringElement(serialDesc, 17, self.r)
            output.encodeStringElement(serialDesc, 18, self.s)
            output.encodeStringElement(serialDesc, 19, self.t)
        }
    }
}
