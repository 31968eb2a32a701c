/*
 * Keeps boolean flags for activities in maps grouped by an owner key, with one ActivityAdView per
 * key. addView files an activity under the current key, containsView scans every owner, and
 * removeView clears the activity from each one; all three log and swallow any Throwable.
 */
package app.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference


object ActivityAdViewRegistry {
    internal val ownerKey = AtomicReference<Any>("crackle")
    internal val viewsByOwner = ConcurrentHashMap<Any, ActivityAdView>()
    fun addView(activity: Any) {
        try {
            // getOrPut creates the owner's ActivityAdView on first use, and the activity is stored
            // with the flag false.
            viewsByOwner.getOrPut(ownerKey.get()) { ActivityAdView() }.adViewMap.put(activity, false)
        } catch (th: Throwable) {
            ErrorLogger.log(th.stackTraceToString(), "ADD_ACTIVITY_AD_VIEW_EXCEPTION")
        }
    }

    // Returns the flag of the first owner that knows the view, true when none does
    fun containsView(activity: Any): Boolean {
        try {
            viewsByOwner.forEach { (_, viewsMap) ->
                val containsView = viewsMap.adViewMap[activity]
                if (containsView != null) {
                    return containsView as Boolean
                }
            }
        } catch (th: Throwable) {
            ErrorLogger.log(th.stackTraceToString(), "GET_ACTIVITY_AD_VIEW_EXCEPTION")
        }

        // Reached when no owner holds the activity or when the scan threw.
        return true
    }

    fun removeView(activity: Any) {
        try {
            viewsByOwner.forEach { (_, viewsMap) -> viewsMap.adViewMap.remove(activity) }
        } catch (th: Throwable) {
            ErrorLogger.log(th.stackTraceToString(), "REMOVE_ACTIVITY_AD_VIEW_EXCEPTION")
        }
    }
}
