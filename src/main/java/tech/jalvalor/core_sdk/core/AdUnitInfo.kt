package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdConfigSerializer2
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One ad unit of the remote config, under the config's one- and two-letter names (serial name
 * "g2"; app.ads.CoreSdkSerializer reads and writes it, ConfigRepository builds it from the
 * server's units). a is the AdFormat name the unit serves, c the unit id (the config's prefix
 * and the server's name). AdUnitInfo() is an empty unit.
 */
@Keep
data class AdUnitInfo(
    val a: String = "",
    val b: String = "",
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: Double = 0.0,
    val g: Double = 0.0,
    val h: CopyOnWriteList<String> = CopyOnWriteList(),
    val i: CopyOnWriteList<Int> = CopyOnWriteList(),
    val j: Int = 0,
    val k: Int = 0,
    val l: Int = 0,
    val m: Int = 0,
    val n: String = "",
    val o: Int = 0,
    val p: Int = 0,
    val q: CopyOnWriteList<AdSource> = CopyOnWriteList(),
    val r: Int = 0,
    val s: Int = 0,
    val t: Int = 0,
    val u: Boolean = false,
    val v: Int = 0,
    val w: Boolean = false,
    val x: String = "",
    val z: Int = 0,
    val aa: Int = 0,
    val ab: Int = 0,
    val ac: Int = 0,
    val ad: Int = 0,
    val ae: Int = 0,
    val af: String = "",
    val ag: Int = 0,
    val ah: String = "",
    val ai: Int = 0,
    val aj: String = "",
    val ak: Int = 0,
    val al: CopyOnWriteList<Int> = CopyOnWriteList(),
    val am: CopyOnWriteList<Double> = CopyOnWriteList(),
    val an: String = "",
    val ao: Int = 0,
    val ap: String = "",
    val aq: Long = 0L,
    val ar: String = "",
    val at: Int = 0,
    val au: Int = 0,
    val av: String = "",
    val aw: Int = 0,
    val ax: Int = 0,
    val ay: Int = 0,
    val az: Int = 0,
    val ba: Double = 0.0,
    val bb: Double = 0.0,
    val bc: Double = 0.0,
    val bd: Double = 0.0,
    val be: Double = 0.0,
    val bf: Double = 0.0,
    val bg: Boolean = false,
    val bh: Double = 0.0,
    val bi: String = "",
    val bj: String = "",
    val bk: String = "",
    val bl: String = "",
    val bm: String = "",
    val bn: String = "",
    val bo: String = "",
    val bp: String = "",
    val bq: String = "",
    val br: String = "",
    val bs: String = ""
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int, seen1: Int, seen2: Int,
        a: String?,
        b: String?,
        c: String?,
        d: String?,
        e: String?,
        f: Double,
        g: Double,
        h: CopyOnWriteList<String>?,
        i: CopyOnWriteList<Int>?,
        j: Int,
        k: Int,
        l: Int,
        m: Int,
        n: String?,
        o: Int,
        p: Int,
        q: CopyOnWriteList<AdSource>?,
        r: Int,
        s: Int,
        t: Int,
        u: Boolean,
        v: Int,
        w: Boolean,
        x: String?,
        z: Int,
        aa: Int,
        ab: Int,
        ac: Int,
        ad: Int,
        ae: Int,
        af: String?,
        ag: Int,
        ah: String?,
        ai: Int,
        aj: String?,
        ak: Int,
        al: CopyOnWriteList<Int>?,
        am: CopyOnWriteList<Double>?,
        an: String?,
        ao: Int,
        ap: String?,
        aq: Long,
        ar: String?,
        at: Int,
        au: Int,
        av: String?,
        aw: Int,
        ax: Int,
        ay: Int,
        az: Int,
        ba: Double,
        bb: Double,
        bc: Double,
        bd: Double,
        be: Double,
        bf: Double,
        bg: Boolean,
        bh: Double,
        bi: String?,
        bj: String?,
        bk: String?,
        bl: String?,
        bm: String?,
        bn: String?,
        bo: String?,
        bp: String?,
        bq: String?,
        br: String?,
        bs: String?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0 && b != null) b else "",
        if ((seen0 and 0x4) != 0 && c != null) c else "",
        if ((seen0 and 0x8) != 0 && d != null) d else "",
        if ((seen0 and 0x10) != 0 && e != null) e else "",
        if ((seen0 and 0x20) != 0) f else 0.0,
        if ((seen0 and 0x40) != 0) g else 0.0,
        if ((seen0 and 0x80) != 0 && h != null) h else CopyOnWriteList(),
        if ((seen0 and 0x100) != 0 && i != null) i else CopyOnWriteList(),
        if ((seen0 and 0x200) != 0) j else 0,
        if ((seen0 and 0x400) != 0) k else 0,
        if ((seen0 and 0x800) != 0) l else 0,
        if ((seen0 and 0x1000) != 0) m else 0,
        if ((seen0 and 0x2000) != 0 && n != null) n else "",
        if ((seen0 and 0x4000) != 0) o else 0,
        if ((seen0 and 0x8000) != 0) p else 0,
        if ((seen0 and 0x10000) != 0 && q != null) q else CopyOnWriteList(),
        if ((seen0 and 0x20000) != 0) r else 0,
        if ((seen0 and 0x40000) != 0) s else 0,
        if ((seen0 and 0x80000) != 0) t else 0,
        if ((seen0 and 0x100000) != 0) u else false,
        if ((seen0 and 0x200000) != 0) v else 0,
        if ((seen0 and 0x400000) != 0) w else false,
        if ((seen0 and 0x800000) != 0 && x != null) x else "",
        if ((seen0 and 0x1000000) != 0) z else 0,
        if ((seen0 and 0x2000000) != 0) aa else 0,
        if ((seen0 and 0x4000000) != 0) ab else 0,
        if ((seen0 and 0x8000000) != 0) ac else 0,
        if ((seen0 and 0x10000000) != 0) ad else 0,
        if ((seen0 and 0x20000000) != 0) ae else 0,
        if ((seen0 and 0x40000000) != 0 && af != null) af else "",
        if ((seen0 and Int.MIN_VALUE) != 0) ag else 0,
        if ((seen1 and 0x1) != 0 && ah != null) ah else "",
        if ((seen1 and 0x2) != 0) ai else 0,
        if ((seen1 and 0x4) != 0 && aj != null) aj else "",
        if ((seen1 and 0x8) != 0) ak else 0,
        if ((seen1 and 0x10) != 0 && al != null) al else CopyOnWriteList(),
        if ((seen1 and 0x20) != 0 && am != null) am else CopyOnWriteList(),
        if ((seen1 and 0x40) != 0 && an != null) an else "",
        if ((seen1 and 0x80) != 0) ao else 0,
        if ((seen1 and 0x100) != 0 && ap != null) ap else "",
        if ((seen1 and 0x200) != 0) aq else 0L,
        if ((seen1 and 0x400) != 0 && ar != null) ar else "",
        if ((seen1 and 0x800) != 0) at else 0,
        if ((seen1 and 0x1000) != 0) au else 0,
        if ((seen1 and 0x2000) != 0 && av != null) av else "",
        if ((seen1 and 0x4000) != 0) aw else 0,
        if ((seen1 and 0x8000) != 0) ax else 0,
        if ((seen1 and 0x10000) != 0) ay else 0,
        if ((seen1 and 0x20000) != 0) az else 0,
        if ((seen1 and 0x40000) != 0) ba else 0.0,
        if ((seen1 and 0x80000) != 0) bb else 0.0,
        if ((seen1 and 0x100000) != 0) bc else 0.0,
        if ((seen1 and 0x200000) != 0) bd else 0.0,
        if ((seen1 and 0x400000) != 0) be else 0.0,
        if ((seen1 and 0x800000) != 0) bf else 0.0,
        if ((seen1 and 0x1000000) != 0) bg else false,
        if ((seen1 and 0x2000000) != 0) bh else 0.0,
        if ((seen1 and 0x4000000) != 0 && bi != null) bi else "",
        if ((seen1 and 0x8000000) != 0 && bj != null) bj else "",
        if ((seen1 and 0x10000000) != 0 && bk != null) bk else "",
        if ((seen1 and 0x20000000) != 0 && bl != null) bl else "",
        if ((seen1 and 0x40000000) != 0 && bm != null) bm else "",
        if ((seen1 and Int.MIN_VALUE) != 0 && bn != null) bn else "",
        if ((seen2 and 0x1) != 0 && bo != null) bo else "",
        if ((seen2 and 0x2) != 0 && bp != null) bp else "",
        if ((seen2 and 0x4) != 0 && bq != null) bq else "",
        if ((seen2 and 0x8) != 0 && br != null) br else "",
        if ((seen2 and 0x10) != 0 && bs != null) bs else ""
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: AdUnitInfo, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeStringElement(serialDesc, 1, self.b)
            output.encodeStringElement(serialDesc, 2, self.c)
            output.encodeStringElement(serialDesc, 3, self.d)
            output.encodeStringElement(serialDesc, 4, self.e)
            output.encodeDoubleElement(serialDesc, 5, self.f)
            output.encodeDoubleElement(serialDesc, 6, self.g)
            output.encodeSerializableElement(serialDesc, 7, CopyOnWriteListSerializer(String.serializer()), self.h)
            output.encodeSerializableElement(serialDesc, 8, CopyOnWriteListSerializer(Int.serializer()), self.i)
            output.encodeIntElement(serialDesc, 9, self.j)
            output.encodeIntElement(serialDesc, 10, self.k)
            output.encodeIntElement(serialDesc, 11, self.l)
            output.encodeIntElement(serialDesc, 12, self.m)
            output.encodeStringElement(serialDesc, 13, self.n)
            output.encodeIntElement(serialDesc, 14, self.o)
            output.encodeIntElement(serialDesc, 15, self.p)
            output.encodeSerializableElement(serialDesc, 16, CopyOnWriteListSerializer(AdConfigSerializer2), self.q)
            output.encodeIntElement(serialDesc, 17, self.r)
            output.encodeIntElement(serialDesc, 18, self.s)
            output.encodeIntElement(serialDesc, 19, self.t)
            output.encodeBooleanElement(serialDesc, 20, self.u)
            output.encodeIntElement(serialDesc, 21, self.v)
            output.encodeBooleanElement(serialDesc, 22, self.w)
            output.encodeStringElement(serialDesc, 23, self.x)
            output.encodeIntElement(serialDesc, 24, self.z)
            output.encodeIntElement(serialDesc, 25, self.aa)
            output.encodeIntElement(serialDesc, 26, self.ab)
            output.encodeIntElement(serialDesc, 27, self.ac)
            output.encodeIntElement(serialDesc, 28, self.ad)
            output.encodeIntElement(serialDesc, 29, self.ae)
            output.encodeStringElement(serialDesc, 30, self.af)
            output.encodeIntElement(serialDesc, 31, self.ag)
            output.encodeStringElement(serialDesc, 32, self.ah)
            output.encodeIntElement(serialDesc, 33, self.ai)
            output.encodeStringElement(serialDesc, 34, self.aj)
            output.encodeIntElement(serialDesc, 35, self.ak)
            output.encodeSerializableElement(serialDesc, 36, CopyOnWriteListSerializer(Int.serializer()), self.al)
            output.encodeSerializableElement(serialDesc, 37, CopyOnWriteListSerializer(Double.serializer()), self.am)
            output.encodeStringElement(serialDesc, 38, self.an)
            output.encodeIntElement(serialDesc, 39, self.ao)
            output.encodeStringElement(serialDesc, 40, self.ap)
            output.encodeLongElement(serialDesc, 41, self.aq)
            output.encodeStringElement(serialDesc, 42, self.ar)
            output.encodeIntElement(serialDesc, 43, self.at)
            output.encodeIntElement(serialDesc, 44, self.au)
            output.encodeStringElement(serialDesc, 45, self.av)
            output.encodeIntElement(serialDesc, 46, self.aw)
            output.encodeIntElement(serialDesc, 47, self.ax)
            output.encodeIntElement(serialDesc, 48, self.ay)
            output.encodeIntElement(serialDesc, 49, self.az)
            output.encodeDoubleElement(serialDesc, 50, self.ba)
            output.encodeDoubleElement(serialDesc, 51, self.bb)
            output.encodeDoubleElement(serialDesc, 52, self.bc)
            output.encodeDoubleElement(serialDesc, 53, self.bd)
            output.encodeDoubleElement(serialDesc, 54, self.be)
            output.encodeDoubleElement(serialDesc, 55, self.bf)
            output.encodeBooleanElement(serialDesc, 56, self.bg)
            output.encodeDoubleElement(serialDesc, 57, self.bh)
            output.encodeStringElement(serialDesc, 58, self.bi)
            output.encodeStringElement(serialDesc, 59, self.bj)
            output.encodeStringElement(serialDesc, 60, self.bk)
            output.encodeStringElement(serialDesc, 61, self.bl)
            output.encodeStringElement(serialDesc, 62, self.bm)
            output.encodeStringElement(serialDesc, 63, self.bn)
            output.encodeStringElement(serialDesc, 64, self.bo)
            output.encodeStringElement(serialDesc, 65, self.bp)
            output.encodeStringElement(serialDesc, 66, self.bq)
            output.encodeStringElement(serialDesc, 67, self.br)
            output.encodeStringElement(serialDesc, 68, self.bs)
        }
    }

    /** The fields under the names most callers read: the format's name and the full unit id. */
    val format: String get() = a
    val adUnitId: String get() = c
    val adFormat: String get() = a

    /** j, how many ads of the unit are kept cached (0: no caching), and aq as the cache timeout. */
    val cacheMode: Int get() = j
    val timeOutMs: Int get() = aq.toInt()

    /** t, the unit's load mode (1: one SSP at a time; n: n SSPs at once), under the loaders' names. */
    val mode: Int get() = t
    val tierId: Int get() = t
    val type: Int get() = t

    /** aq, the unit's only Long: the per-SSP load timeout in ms (0: none), which the loaders call delay. */
    val delay: Long get() = aq

    /** b, the unit's name, which the loaders' trackers read as networkName. */
    val networkName: String get() = b

    /** t under the engines' names: how many SSPs load at once (1: one at a time), the unit's auction type. */
    val concurrency: Int get() = t
    val auctionType: Int get() = t

    /**
     * z, the unit's kind of ad as the server gives it: its y, or its z for the unified formats,
     * which ConfigRepository builds from the same entry (and unit id) as the banner formats. The
     * cache hands a load only an ad of its unit's kind (AdKeyBuilder), and CrackleAdLoader
     * destroys an ad of kind 0 or 1 on release but puts one of another kind back into the cache.
     */
    val adType: Int get() = z

    /** aq, the per-SSP load timeout in ms, under the full-screen loaders' name. */
    val adTimeout: Long get() = aq

    /** f, the unit's floor price (the server's value / 100). */
    val floorPrice: Double get() = f

    /** h, the SSP names the unit may load from. */
    val sspSet: CopyOnWriteList<String> get() = h

    /**
     * l and m, the server's "x,y" pair (-1 both when absent, like SequenceOverrides' cap pair g/h):
     * the frequency cap and its interval; a negative cap means none.
     */
    val frequencyCap: Int get() = l
    val frequencyCapInterval: Int get() = m

    /** k, the banner refresh interval in seconds (0: no refresh; chosen by type). */
    val refreshInterval: Int get() = k

    /** k under ActivityLifecycleTracker's name: a unit without refresh (0) is not reloaded on resume. */
    val loadLimit: Int get() = k

    /** p, how often a failed load is retried (chosen by type: no evidence names it). */
    val maxRetries: Int get() = p

    /** ax and ay, the version range FloorPriceUtils picks a versioned unit from (0 when unset). */
    val versionRangeStart: Int get() = ax
    val versionRangeEnd: Int get() = ay

    /**
     * The per-SSP unit lists and slot settings FloorPriceUtils reads. Chosen by type among the
     * string and int fields that no other caller reads: ap and ar are prefixed with the config's
     * prefix like the unit id, so they are taken as the versioned bases.
     */
    val adUnitBaseC: String get() = ap
    val adUnitBaseCI: String get() = ar
    val adUnitBaseCF: String get() = av
    val adUnits1: String get() = bi
    val adUnits1I: String get() = bj
    val adUnits2: String get() = bk
    val adUnits2I: String get() = bl
    val adUnits4: String get() = bm
    val adUnits4I: String get() = bn
    val adUnits5: String get() = bo
    val adUnits5I: String get() = bp
    val adUnits6: String get() = bq
    val adUnits6I: String get() = br
    val adUnits9I: String get() = bs
    val adUnits10I: String get() = d
    val adUnits11: String get() = e
    val adUnits11I: String get() = n
    val adUnits12: String get() = x
    val adUnits12I: String get() = af
    val adUnits15: String get() = ah
    val adUnits15I: String get() = aj
    val slotStep1: Int get() = aa
    val slotStep4: Int get() = ab
    val slotStep6: Int get() = ac
    val slotStep11: Int get() = ad
    val slotStep12: Int get() = ae
    val slotStep15: Int get() = ag
    val unitsPerSlot1: Int get() = ai
    val unitsPerSlot4: Int get() = ak
    val unitsPerSlot6: Int get() = at
    val unitsPerSlot11: Int get() = au
    val unitsPerSlot12: Int get() = aw
    val unitsPerSlot15: Int get() = az

    /** Picked by type for the full-screen loaders (no serial name tells): o, the count handed to the SSP's load; h under the loaders' names. */
    val extraParams: Int get() = o
    val sspSettings: AdUnitInfo get() = this
    val sspNames: List<String> get() = h.items
    val enabledSsps: List<String> get() = h.items

    /**
     * A unit under DefaultAdConfigs' names: id is the format's name (a), au the unit name (b), ai
     * the unit id (c). Like a server unit that gives no cap, it has none (l and m -1).
     */
    constructor(id: String, au: String, ai: String) : this(a = id, b = au, c = ai, l = -1, m = -1)

    /**
     * The names the banner and native loaders read. c, the unit id, is also the placement the
     * cached ads are matched on; o is the count handed to the SSP's load (as extraParams), p the
     * automatic retries (as maxRetries), f the in-house floor (the other loaders pass floorPrice
     * there), j the cache size (as cacheMode), q the unit's SSP sources. Chosen by type among the
     * fields no other caller reads: u, whether the SSP floor applies to the unit, g its discount
     * (the server's percentage / 100), w, whether a first request keeps its formats as given.
     */
    val id: String get() = c
    val placement: String get() = c
    val priority: Int get() = o
    val maxAutoRetries: Int get() = p
    val inhouseBidFloorPrice: Double get() = f
    val maxCacheSize: Int get() = j
    val sspOrder: CopyOnWriteList<AdSource> get() = q
    val items: CopyOnWriteList<AdSource> get() = q
    val isBidding: Boolean get() = u
    val floorEnabled: Boolean get() = u
    val bidding: Boolean get() = u
    val useFloorPrice: Boolean get() = u
    val discount: Double get() = g
    val floorReduction: Double get() = g
    val biddingDiscount: Double get() = g
    val floorDiscount: Double get() = g
    val catchRequestError: Boolean get() = w
    val bidEnabled: Boolean get() = w
    val shuffle: Boolean get() = w

    /** q, the unit's demand sources, under the names BidPricing, FrequencyCap and BidManager2 read. */
    val sspConfigs: CopyOnWriteList<AdSource> get() = q
    val sspFreqCaps: CopyOnWriteList<AdSource> get() = q
    val bidderInfos: CopyOnWriteList<AdSource> get() = q

    /** al/am, the server's "days-rate" pairs: BidPricing's day windows and their discounts; i, the weights of the SSPs in h. */
    val dayWindows: CopyOnWriteList<Int> get() = al
    val discounts: CopyOnWriteList<Double> get() = am
    val sspWeights: CopyOnWriteList<Int> get() = i

    /**
     * g, the unit's default revenue share: isRefreshDue only lets the share-based pricing run while
     * it stays below 1.0 (BidPricing divides by 1 - share). f, the floor, is the valuation of an
     * SSP without its own. ba..bh, the eight-part dynamic bid value, by type, default and order of
     * use (nothing names them): the adjustment step, the CTR/CVR thresholds, the minimum bid
     * (0.01 by default), the ceil switch (on by default) and the cap on a pending bid.
     */
    val refreshFactor: Double get() = g
    val defaultShare: Double get() = g
    val defaultValuation: Double get() = f
    val bidAdjustment: Double get() = ba
    val highDemandThreshold: Double get() = bb
    val lowCompetitionThreshold: Double get() = bc
    val lowDemandThreshold: Double get() = bd
    val highCompetitionThreshold: Double get() = be
    val minBidFloor: Double get() = bf
    val useCeilBidding: Boolean get() = bg
    val bidCap: Double get() = bh
}
