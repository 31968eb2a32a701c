/*
 * Suspends until a ConfigRepository built from the activity finishes loadAds.
 */
package app.ads

import android.app.Activity

public suspend fun launchAdCoroutine(activity: Activity) {
    ConfigRepository(activity).loadAds()
}
