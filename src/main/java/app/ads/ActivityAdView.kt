/*
 * Holds a concurrent map of untyped keys and values, and an atomic flag that starts true.
 */
package app.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal data class ActivityAdView(
    val adViewMap: ConcurrentHashMap<Any?, Any?> = ConcurrentHashMap<Any?, Any?>(),
    val isFirstTime: AtomicBoolean = AtomicBoolean(true),
)
