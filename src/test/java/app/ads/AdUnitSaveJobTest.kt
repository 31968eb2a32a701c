package app.ads

import android.app.Activity
import crackleserver.CrackleConfigServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tech.jalvalor.core_sdk.core.AdSizeInfo
import tech.jalvalor.core_sdk.core.AdUnitData
import tech.jalvalor.core_sdk.core.BannerInfo
import tech.jalvalor.core_sdk.core.LongTripleEntry
import tech.jalvalor.core_sdk.core.NetworkConfig

/**
 * Issue 10 job 4: when an activity stops, the ad-unit statistics of past days go to the stand-in
 * server once, and the days sent are stored as sent.
 */
@RunWith(RobolectricTestRunner::class)
class AdUnitSaveJobTest {
    private lateinit var server: CrackleConfigServer

    @Before
    fun startServer() {
        server = CrackleConfigServer.start("0123456789abcdef")
        System.setProperty("crackle.server", server.baseUrl())
    }

    @After
    fun stopServer() {
        System.clearProperty("crackle.server")
        server.stop()
    }

    @Test
    fun pastDaysAreSentOnceAndStoredAsSent() = runBlocking {
        val ssp = NetworkConfig("3", AdSizeInfo(1, 2, 3, 4), AdSizeInfo(), LongTripleEntry(5, 6, 7), LongTripleEntry(), 0.25, 8)
        val unit = AdUnitData("/1/INT_1", AdSizeInfo(9, 10, 11, 12), LongTripleEntry(13, 14, 15), LongTripleEntry(), 1.5, 16, list(ssp))
        val pastDay = BannerInfo("02-01-2020", list(unit))
        AdEventTracker.sdkData.entries.add(pastDay)
        AdEventTracker.store.lastTimestamp = 0L
        // Today's numbers, counted through the tracker, stay until a later day.
        AdEventTracker.trackRevenue(0.5, "/1/INT_1", "3")
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        launchAdCoroutine(activity)

        val sent = server.received().filter { it.startsWith("POST /user-module/v2/saveSDKAdUnitData ") }
        assertEquals(1, sent.size)
        assertTrue(sent[0], sent[0].contains("\"date\":\"02-01-2020\",\"ad_unit\":\"\\/1\\/INT_1\",\"b_a\":\"9\""))
        assertTrue(sent[0], sent[0].contains("\"ssp\":\"3\",\"b_a\":\"1\""))
        assertFalse(sent[0], sent[0].contains(AdCache.getUtcDateString()))
        assertTrue(pastDay.c)
        assertFalse(AdEventTracker.sdkData.entries.first { it.a == AdCache.getUtcDateString() }.c)

        // The stored state, read back as after a restart, holds the day as sent with its numbers.
        val stored = ConfigRepository(activity).getSdkData().entries.first { it.a == "02-01-2020" }
        assertTrue(stored.c)
        assertEquals(listOf(unit.a, unit.b, unit.c, unit.d, unit.e, unit.f, ssp), with(stored.b[0]) { listOf(a, b, c, d, e, f, g.single()) })

        launchAdCoroutine(activity)
        assertEquals(1, server.received().count { it.startsWith("POST /user-module/v2/saveSDKAdUnitData") })
    }

    @Test
    fun daysStayUnsentWhenTheUploadFailsOrIsNotDue() = runBlocking {
        val day = BannerInfo("03-01-2020", list(AdUnitData("/1/RWD_1")))
        AdEventTracker.sdkData.entries.add(day)
        AdEventTracker.store.lastTimestamp = 0L
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val job = AdUnitSaveJob(activity, ConfigRepository(activity))

        // No server answers: nothing is marked, so the day goes out on a later run.
        server.stop()
        job.run()
        assertFalse(day.c)
        assertEquals(0L, AdEventTracker.store.lastTimestamp)

        // An upload within the configured interval (expiry, here one hour) waits.
        server = CrackleConfigServer.start("0123456789abcdef")
        System.setProperty("crackle.server", server.baseUrl())
        val config = AdCache.config
        AdCache.config = config.copy(e = 3_600_000L)
        AdEventTracker.store.lastTimestamp = System.currentTimeMillis() - 60_000L
        try {
            job.run()
        } finally {
            AdCache.config = config
        }
        assertFalse(day.c)
        assertTrue(server.received().isEmpty())
    }

    @Test
    fun withGeoOnTheRowsCarryTheCountryCode() = runBlocking {
        AdEventTracker.sdkData.entries.add(BannerInfo("04-01-2020", list(AdUnitData("/1/INT_1"))))
        AdEventTracker.store.lastTimestamp = 0L
        val config = AdCache.config
        val country = AdCache.countryCode.getAndSet("us")
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        AdCache.config = config.copy(aa = true)
        try {
            AdUnitSaveJob(activity, ConfigRepository(activity)).run()
        } finally {
            AdCache.config = config
            AdCache.countryCode.set(country)
        }
        val sent = server.received().single { it.startsWith("POST /user-module/v2/saveSDKAdUnitData ") }
        assertTrue(sent, sent.contains("\"country_code\":\"us\""))
    }

    private fun <T> list(vararg items: T) = CopyOnWriteList(CopyOnWriteArrayList(items.toList()))
}
