/*
 * Boots the ad SDK. initialize finds SSP adapter classes by reflection and keeps the
 * publisher-compatible ones whose version matches in Utils.sspClassExist. Adapters that need no
 * init are marked ready at once in Utils.sspByName. The publisher callback waits in
 * pendingInitCallbacks while SdkInitializer runs on an IO coroutine. start, onSspInitialized and
 * startCachingIfReady then drop ready adapters that config.d.b does not list and, once one is
 * ready, post the queued callbacks to the main thread; ad caching starts at most once. Errors are
 * caught and sent to ErrorLogger rather than thrown to the caller.
 */
package tech.jalvalor.core_sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.ActivityLifecycleTracker
import app.ads.AdEventTracker
import app.ads.ErrorLogger
import app.ads.FloorPriceUtils
import app.ads.SdkInitializer
import app.ads.SspClassNames
import app.ads.AdCache as Utils
import app.ads.SdkInitAction
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.ssp.SSP

object CrackleSdk {
    /**
     * Set by the first initialize call; later calls only queue or run their callback and never
     * reload adapter classes.
     */
    private val initStarted = AtomicBoolean(false)
    /**
     * Callbacks waiting for the first ready adapter; queued and drained under this list's own
     * monitor.
     */
    private val pendingInitCallbacks = CopyOnWriteArrayList<Runnable>()
    /**
     * Becomes true once, when cacheAds is first scheduled, so caching is never started twice.
     */
    private val cachingStarted = AtomicBoolean(false)

    private fun removeUninitializedSsps() {
        try {
            val iterator = Utils.sspByName.keys.iterator()
            while (iterator.hasNext()) {
                val sspName = iterator.next()
                // Any ready adapter whose name is missing from Utils.config.d.b is dropped; if
                // that list is empty, every ready adapter is removed.
                if (!Utils.config.d.b.contains(sspName)) {
                    iterator.remove()
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(
                e.stackTraceToString(),
                "removeSSPIfInitialized_EXCEPTION"
            )
        }
    }

    private fun cacheAds(context: Context) {
        try {
            Utils.config.b.b.forEach { adUnit ->
                if (adUnit.j > 0) {
                    // Schedules j separate loads for this unit, each after the delay taken from s;
                    // for example, j = 3 queues three cacheAdUnit calls. Units with j of zero or
                    // less are skipped.
                    repeat(adUnit.j) {
                        MainThreadRunner.runBackgroundTaskWithDelay({
                            cacheAdUnit(adUnit,context)
                        }, adUnit.s.toLong())
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e.stackTraceToString(), "CACHE_ADS_EXCEPTION")
        }
    }

    private fun runFunction(function: Runnable) {
        function.run()
    }

    // Initializes each listed SSP adapter with its parameters
    fun addSspAfterApiCall(context: Context, sspList: ArrayList<String>) {
        try {
            sspList.forEach { sspName ->
                val cr_key = Utils.config.p.ifEmpty {
                    context.packageManager?.run {
                        getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                            .metaData
                            ?.getString("crackle_key")
                    } ?: ""
                }
                // Names with no loaded adapter class are skipped.
                val ssp = Utils.sspClassExist[sspName] ?: return@forEach
                // Picks the prefix looked up in both key sources: adapter "9" uses "s2=", "12"
                // uses "s5=", "15" uses "s6=", and any other, say "4", uses "s4=".
                val key = when (ssp.name) {
                    "9" -> "s2="
                    "12" -> "s5="
                    "15" -> "s6="
                    else -> "s${ssp.name}="
                }
                ssp.init(
                    context,
                    Utils.extractValue(cr_key, key),
                    Utils.extractNestedValue(Utils.config.x, key),
                    Utils.config.y,
                    AdEventTracker.sessionInfo.d,
                    SdkInitAction(context, lazyOf(ssp))
                )
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e.stackTraceToString(), "addSSPAfterAPICall_EXCEPTION")
        }
    }

    private fun cacheAdUnit(
        adUnitInfo: AdUnitInfo,
        context: Context
    ) {
        // Each scheduled load goes through FloorPriceUtils.loadAdByType with the unit's info.
        FloorPriceUtils.loadAdByType(adUnitInfo, context)
    }

    fun onSspInitialized(context: Context, ssp: SSP) {
        try {
            // The adapter is registered as ready before pruning, so one that the config does not
            // list is removed again at once.
            Utils.sspByName[ssp.name] = ssp
            removeUninitializedSsps()
            startCachingIfReady(context)
        } catch (e: Throwable) {
            ErrorLogger.log(e.stackTraceToString(), "onSspInitialized_EXCEPTION")
        }
    }

    /**
     * Called by SdkInitializer once the stored config is loaded: drops the ready adapters that the
     * config does not list, then runs the queued callbacks if a ready adapter is left.
     */
    fun start(context: Context) {
        removeUninitializedSsps()
        startCachingIfReady(context)
    }

    /** After a config refresh: drops the ready adapters that the new config no longer lists. */
    fun ensureInitialized() = removeUninitializedSsps()

    // Runs queued init callbacks once an SSP is ready, then starts ad caching if supported
    fun startCachingIfReady(context: Context) {
        try {
            // With no ready adapter yet, callbacks stay queued for a later call.
            if (Utils.sspByName.isEmpty()) return

            // Snapshot then clear, so each queued callback runs only once even if this is called
            // again. Both happen under the lock that initialize queues under, so no callback is
            // queued in between and lost.
            val pending = synchronized(pendingInitCallbacks) {
                pendingInitCallbacks.toList().also { pendingInitCallbacks.clear() }
            }

            pending.forEach { runnable ->
                MainThreadRunner.runOnMainThread({
                    // Each callback is posted to the main thread, not run on the caller's thread.
                    runnable.run()
                })
            }

            if (cachingStarted.get()) return
            if (Utils.sspByName.isEmpty()) return

            val anyCachingSupported = Utils.sspByName.any { it.value.isCachingSupported() }
            // Caching needs an adapter that supports it and a non-zero Utils.config.c; otherwise
            // cachingStarted stays false and a later call can try again.
            if (!anyCachingSupported || Utils.config.c == 0L) return
            // compareAndSet lets only one concurrent caller reach cacheAds.
            if (!cachingStarted.compareAndSet(false, true)) return
            cacheAds(context)
        } catch (e: Throwable) {
            ErrorLogger.log(e.stackTraceToString(), "TRIGGER_INIT_EXCEPTION")
        }
    }

    @Keep
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebViewForAds(view: WebView) {
        // Enable third-party cookies for the WebView
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(view, true)

        // JavaScript, DOM storage and media playback without a user gesture are enabled before the
        // adapters receive the view.
        view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
        }
        // Every loaded adapter registers the view, including ones not yet ready.
        Utils.sspClassExist.values.forEach { ssp ->
            ssp.registerWebView(view)
        }
    }

    @Keep
    fun initialize(
        context: Context,
        function: Runnable
    ) {
        try {
            // Avoid running initialization more than once.
            if (initStarted.getAndSet(true)) {
                // If we've already started init, just register callback (or run it right away).
                synchronized(pendingInitCallbacks) {
                    // An empty queue is taken to mean the callbacks were already drained.
                    if (pendingInitCallbacks.isEmpty()) {
                        // Queued callbacks were already run; run this one on the main thread
                        MainThreadRunner.runOnMainThread({
                            runFunction(function)
                        })
                    } else {
                        // Init still in progress; queue callback
                        pendingInitCallbacks.add(function)
                    }
                }
                return
            }
        }catch (e:Throwable){
            ErrorLogger.log(e.stackTraceToString(), "EARLY_INIT_EXCEPTION")
        }
        try {
            // Load the SSP adapter classes that are present
            SspClassNames.classNames.map { className ->
                try {
                    // Only ClassNotFoundException is skipped for a single class; any other error
                    // ends the whole loop at the outer catch, so later names are not tried.
                    val clazz = Class.forName(className)
                    // The instance comes from a static getInstance method; if that call fails, a
                    // no-arg constructor is used.
                    val instance = try { clazz.getMethod("getInstance").invoke(null) } catch (e: Throwable) {clazz.getDeclaredConstructor().newInstance()}
                    if (instance is SSP) {
                        if (instance.adapterVersion.startsWith("1.2.0")){
                            if (instance.isCompatibleWithPublisher()) {
                                Utils.sspClassExist[instance.name] = instance
                                // Adapters needing no init are ready at once; the rest wait for
                                // onSspInitialized.
                                if (!instance.isInitRequired())
                                    Utils.sspByName[instance.name] = instance
                            }
                        }else{
                            ErrorLogger.log("av=" + instance.adapterVersion + "&sv=" + instance.sdkVersion, "SSP_NOT_ADDED_DUE_TO_VERSION_MISMATCH")
                        }
                    } else {
                        ErrorLogger.log(instance.toString(), "TYPE_NOT_MATCH_TO_SSP")
                    }
                } catch (cnfe: ClassNotFoundException) {
                    // class not available; skip
                }
            }
        }catch (e:Throwable){
            ErrorLogger.log(e.stackTraceToString(), "SSP_CLASS_READING_EXCEPTION")
        }

        try {
            // The callback is queued before the async init starts, so it runs when
            // startCachingIfReady first finds a ready adapter.
            pendingInitCallbacks.add(function)

            Utils.currentKey.set(context.packageName)
            AdEventTracker.initStartTime.set(System.currentTimeMillis())
            val app = context.applicationContext as? Application
            app?.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
            // Config loading runs off the main thread, in the process-wide lifecycle scope.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                SdkInitializer(context).initialize()
            }
        }catch (e:Throwable){
            ErrorLogger.log(e.stackTraceToString(), "INIT_EXCEPTION")
        }

    }

}
