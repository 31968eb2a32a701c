/*
 * Each call checks whether the ad is ready and logs the result. If it is ready and time remains,
 * the remaining minutes go to onTimeLeft and onReadyCallback runs once for all callers that share
 * callbackTriggered. If it is not ready, onNotReadyCallback runs. Any exception is logged and not
 * rethrown.
 */
package app.ads

import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import tech.jalvalor.core_sdk.core.AdMediationManager

internal class AdReadyChecker(
    private val isReady: () -> Boolean,
    private val startTime: Long,
    private val maxAttempts: Int,
    private val callbackTriggered: Ref.BooleanRef,
    private val logTag: String,
    private val onTimeLeft: (Int) -> Unit,
    private val onReadyCallback: () -> Unit,
    private val onNotReadyCallback: () -> Unit
) : (Int) -> Unit {

    override fun invoke(attempt: Int) {
        try {
            if (isReady()) {
                // Elapsed time rounds up to whole minutes, so 61 seconds gives ceil(1.017) = 2.
                val elapsedMinutes = ceil((System.currentTimeMillis() - startTime) / 60000.0).toInt()
                // maxAttempts acts as a budget in minutes. With maxAttempts 60, 10 elapsed minutes
                // leave 50; 70 elapsed minutes fall back to 230 - 70 = 160.
                val remainingMinutes = when {
                    maxAttempts <= 0 -> 230 - elapsedMinutes
                    maxAttempts - elapsedMinutes <= 0 -> 230 - elapsedMinutes
                    else -> maxAttempts - elapsedMinutes
                }

                AdMediationManager.logSspException(
                    "Ad ready attempts = $attempt, expiryInMinutes = $remainingMinutes, callbackTriggered = ${callbackTriggered.element}",
                    logTag
                )
                // onTimeLeft runs on every ready call that has time left, while the ready callback
                // fires only once.
                if (remainingMinutes > 0) {
                    onTimeLeft(remainingMinutes)
                    if (!callbackTriggered.element) {
                        onReadyCallback()
                        callbackTriggered.element = true
                    }
                }
            } else {
                AdMediationManager.logSspException("Ad Not ready attempts = $attempt, callbackTriggered = ${callbackTriggered.element}", logTag)
                onNotReadyCallback()
            }
        } catch (throwable: Throwable) {
            AdMediationManager.logSspException(throwable.stackTraceToString(), logTag)
        }
    }
}
