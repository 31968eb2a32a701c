/*
 * Finishes and clears the activity's OMID session, swallowing any error; if finish throws, the
 * field stays set.
 */
package app.ads2

import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic

/** OMID AdSession을 정상 종료한다. */
class AdSessionFinisher(val activity: ShowFullScreenStatic) {

    operator fun invoke() {
        try {
            activity.adSession?.finish()
            activity.adSession = null
        } catch (_: Throwable) {}
    }
}
