package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The decrypted ad-unit config as the config endpoint sends it: one-letter fields, every value a
 * string; b holds the server's ad units. ConfigRepository.getApiConfigInfo turns it into a
 * CacheConfig.
 */
@Keep
@Serializable
data class ApiConfig(
    val b: List<AdUnit> = emptyList(),
    val a: String = "",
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
    val t: String = "",
    val u: String = "",
    val v: String = "",
    val w: String = "",
    val x: String = "",
    val y: String = "",
    val z: String = "",
    val aa: String = "",
    val ab: String = ""
) {
    /** One ad unit of the server: l holds its demand sources. */
    @Keep
    @Serializable
    data class AdUnit(
        val l: List<Source> = emptyList(),
        val a: String = "",
        val c: String = "",
        val d: String = "",
        val e: String = "",
        val f: String = "",
        val g: String = "",
        val h: String = "",
        val i: String = "",
        val j: String = "",
        val k: String = "",
        val m: String = "",
        val n: String = "",
        val o: String = "",
        val p: String = "",
        val q: String = "",
        val r: String = "",
        val s: String = "",
        val t: String = "",
        val u: String = "",
        val v: String = "",
        val w: String = "",
        val y: String = "",
        val z: String = "",
        val aa: String = "",
        val ab: String = "",
        val ac: String = "",
        val ad: String = "",
        val ae: String = "",
        val af: String = "",
        val ag: String = "",
        val ah: String = "",
        val ai: String = "",
        val aj: String = "",
        val ak: String = "",
        val al: String = "",
        val am: String = "",
        val an: String = "",
        val ao: String = "",
        val ap: String = "",
        val aq: String = "",
        val ar: String = "",
        val at: String = "",
        val au: String = "",
        val av: String = "",
        val aw: String = "",
        val ax: String = "",
        val ay: String = "",
        val az: String = "",
        val ba: String = "",
        val bb: String = "",
        val bc: String = "",
        val bd: String = "",
        val be: String = "",
        val bf: String = "",
        val bg: String = "",
        val bh: String = "",
        val bi: String = "",
        val bj: String = ""
    )

    /** One demand source of a server ad unit; g is a "min,max" range. */
    @Keep
    @Serializable
    data class Source(
        val a: String = "",
        val b: String = "",
        val c: String = "",
        val d: String = "",
        val e: String = "",
        val f: String = "",
        val g: String = ""
    ) {
        /**
         * The serializer's constructor (app.ads.SdkConfigSerializer, serial name "o3"): a field whose bit is clear in the seen mask keeps its
         * default.
         */
        constructor(
            seen0: Int,
            a: String?,
            b: String?,
            c: String?,
            d: String?,
            e: String?,
            f: String?,
            g: String?,
            @Suppress("UNUSED_PARAMETER") marker: Any?
        ) : this(
            a = if ((seen0 and 0x1) != 0 && a != null) a else "",
            b = if ((seen0 and 0x2) != 0 && b != null) b else "",
            c = if ((seen0 and 0x4) != 0 && c != null) c else "",
            d = if ((seen0 and 0x8) != 0 && d != null) d else "",
            e = if ((seen0 and 0x10) != 0 && e != null) e else "",
            f = if ((seen0 and 0x20) != 0 && f != null) f else "",
            g = if ((seen0 and 0x40) != 0 && g != null) g else ""
        )

        companion object {
            /** Writes every field, in the serializer's (app.ads.SdkConfigSerializer) element order. */
            @JvmStatic
            fun `write$Self`(self: Source, output: CompositeEncoder, serialDesc: SerialDescriptor) {
                output.encodeStringElement(serialDesc, 0, self.a)
                output.encodeStringElement(serialDesc, 1, self.b)
                output.encodeStringElement(serialDesc, 2, self.c)
                output.encodeStringElement(serialDesc, 3, self.d)
                output.encodeStringElement(serialDesc, 4, self.e)
                output.encodeStringElement(serialDesc, 5, self.f)
                output.encodeStringElement(serialDesc, 6, self.g)
            }
        }
    }

    /**
     * The serializer's constructor (app.ads.ResponseSerializer, serial name "o1"): a field whose bit is clear in the seen mask keeps its
     * default.
     */
    constructor(
        seen0: Int,
        a: String?,
        b: List<AdUnit>?,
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
        u: String?,
        v: String?,
        w: String?,
        x: String?,
        y: String?,
        z: String?,
        aa: String?,
        ab: String?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        a = if ((seen0 and 0x1) != 0 && a != null) a else "",
        b = if ((seen0 and 0x2) != 0 && b != null) b else emptyList(),
        c = if ((seen0 and 0x4) != 0 && c != null) c else "",
        d = if ((seen0 and 0x8) != 0 && d != null) d else "",
        e = if ((seen0 and 0x10) != 0 && e != null) e else "",
        f = if ((seen0 and 0x20) != 0 && f != null) f else "",
        g = if ((seen0 and 0x40) != 0 && g != null) g else "",
        h = if ((seen0 and 0x80) != 0 && h != null) h else "",
        i = if ((seen0 and 0x100) != 0 && i != null) i else "",
        j = if ((seen0 and 0x200) != 0 && j != null) j else "",
        k = if ((seen0 and 0x400) != 0 && k != null) k else "",
        l = if ((seen0 and 0x800) != 0 && l != null) l else "",
        m = if ((seen0 and 0x1000) != 0 && m != null) m else "",
        n = if ((seen0 and 0x2000) != 0 && n != null) n else "",
        o = if ((seen0 and 0x4000) != 0 && o != null) o else "",
        p = if ((seen0 and 0x8000) != 0 && p != null) p else "",
        q = if ((seen0 and 0x10000) != 0 && q != null) q else "",
        r = if ((seen0 and 0x20000) != 0 && r != null) r else "",
        s = if ((seen0 and 0x40000) != 0 && s != null) s else "",
        t = if ((seen0 and 0x80000) != 0 && t != null) t else "",
        u = if ((seen0 and 0x100000) != 0 && u != null) u else "",
        v = if ((seen0 and 0x200000) != 0 && v != null) v else "",
        w = if ((seen0 and 0x400000) != 0 && w != null) w else "",
        x = if ((seen0 and 0x800000) != 0 && x != null) x else "",
        y = if ((seen0 and 0x1000000) != 0 && y != null) y else "",
        z = if ((seen0 and 0x2000000) != 0 && z != null) z else "",
        aa = if ((seen0 and 0x4000000) != 0 && aa != null) aa else "",
        ab = if ((seen0 and 0x8000000) != 0 && ab != null) ab else ""
    )

    companion object {
        /** Writes every field, in the serializer's (app.ads.ResponseSerializer) element order. */
        @JvmStatic
        fun `write$Self`(self: ApiConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, ListSerializer(AdUnit.serializer()), self.b)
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
            output.encodeStringElement(serialDesc, 20, self.u)
            output.encodeStringElement(serialDesc, 21, self.v)
            output.encodeStringElement(serialDesc, 22, self.w)
            output.encodeStringElement(serialDesc, 23, self.x)
            output.encodeStringElement(serialDesc, 24, self.y)
            output.encodeStringElement(serialDesc, 25, self.z)
            output.encodeStringElement(serialDesc, 26, self.aa)
            output.encodeStringElement(serialDesc, 27, self.ab)
        }
    }
}
