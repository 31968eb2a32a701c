/*
 * Keeps per-activity state in ActivityAdViewRegistry, keying each entry by the activity's
 * hashCode() as a string, plus one shared entry that every pause also visits. An activity's entry
 * lives from its first resume until it is destroyed. Each entry holds the views' pause flags and
 * an isFirstTime guard. Any exception in resume or pause handling goes with its stack trace to
 * ErrorLogger.sendErrorLog, under a type specific to that callback.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.AdCache as Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView

/**
 * App-wide [Application.ActivityLifecycleCallbacks] keeping each activity's ad views in step with its lifecycle:
 * - [onActivityCreated] registers the activity as the current ad "owner" via [ActivityAdViewRegistry.ownerKey].
 * - [onActivityResumed] looks up (or lazily creates) an [ActivityAdView] for the activity's hash code. On every
 *   resume after the first it cancels and reloads each ad view whose ad unit has a non-zero load limit, skips
 *   each one whose limit is zero, and flags the reloaded views `false`.
 * - [onActivityPaused] cancels pending refresh on every view of the shared "crackle" owner and of the activity,
 *   flagging them `true` in [ActivityAdViewRegistry.viewsByOwner].
 * - [onActivityStopped] launches a coroutine for the activity on the process lifecycle scope.
 * - [onActivityDestroyed] drops the activity's entry.
 * - [onActivitySaveInstanceState] and [onActivityStarted] intentionally do nothing.
 */
internal class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityAdViewRegistry.ownerKey.set(activity.hashCode().toString())
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        runCatching {
            // The owner is set again on each resume, so returning to an earlier activity makes it
            // the owner again.
            ActivityAdViewRegistry.ownerKey.set(activity.hashCode().toString())
            // getOrPut creates the entry on the first resume. A different Activity object normally
            // has a different hash code and therefore gets a fresh entry.
            val adView = ActivityAdViewRegistry.viewsByOwner.getOrPut(activity.hashCode().toString()) {
                ActivityAdView()
            }

            val iterator = adView.adViewMap
            // compareAndSet succeeds only once per entry, so the first resume reloads nothing and
            // every later resume takes this branch.
            if (!adView.isFirstTime.compareAndSet(true, false)) {
                iterator.forEach { (view, _) ->
                    if (view is CrackleAdView && view.adFormats.isNotEmpty()) {
                        val adUnitInfo = Utils.findAdUnitInfo(view.adFormats[0], view.adUnitId)
                        // This return skips only the current view. A view whose unit has a zero
                        // limit is neither reloaded nor flagged.
                        if (adUnitInfo.loadLimit == 0) return@forEach
                        view.cancelRefresh()
                        // A new request id is passed as the first argument of each load call.
                        view.loadWithUnit(NoFillChecker.newRequestId(), adUnitInfo)
                    }
                    if (view is CrackleMediationAdView && view.adSizes.isNotEmpty()) {
                        val adUnitInfo = Utils.findAdUnitInfo(view.adSizes[0], view.adUnitId)
                        if (adUnitInfo.loadLimit == 0) return@forEach
                        view.cancelRefresh()
                        view.requestAd(NoFillChecker.newRequestId(), adUnitInfo)
                    }
                    // Writing to a key that already exists only replaces its flag, marking the
                    // view as reloaded on this resume.
                    ActivityAdViewRegistry.viewsByOwner[activity.hashCode().toString()]
                        ?.adViewMap?.put(view, false)
                }
            }
        }.onFailure {
            ErrorLogger.sendErrorLog(
                it.stackTraceToString(),
                "ACTIVITY_RESUMED_EXCEPTION"
            )
        }
    }

    override fun onActivityPaused(activity: Activity) {
        runCatching {
            // The shared entry is handled on every pause, whichever activity is pausing.
            ActivityAdViewRegistry.viewsByOwner["crackle"]?.adViewMap?.forEach { (view, _) ->
                if (view is CrackleAdView) view.cancelRefresh()
                if (view is CrackleMediationAdView) view.cancelRefresh()
                ActivityAdViewRegistry.viewsByOwner["crackle"]
                    ?.adViewMap?.put(view, true)
            }
            // The paused activity's own entry comes next, so a view held in both entries gets
            // cancelRefresh twice.
            ActivityAdViewRegistry.viewsByOwner[activity.hashCode().toString()]
                ?.adViewMap?.forEach { (view, _) ->
                    if (view is CrackleAdView) view.cancelRefresh()
                    if (view is CrackleMediationAdView) view.cancelRefresh()
                    ActivityAdViewRegistry.viewsByOwner[activity.hashCode().toString()]
                        ?.adViewMap?.put(view, true)
                }
        }.onFailure {
            ErrorLogger.sendErrorLog(
                it.stackTraceToString(),
                "ACTIVITY_PAUSED_EXCEPTION"
            )
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The coroutine runs on Dispatchers.IO in the process scope, so it can keep running after
        // the activity has stopped.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            launchAdCoroutine(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // With the entry removed, a later resume under the same key starts over with a new
        // ActivityAdView and a fresh first-resume guard.
        ActivityAdViewRegistry.viewsByOwner.remove(activity.hashCode().toString())
    }
}
