/*
 * Continuation object for ConfigRepository.fetchAndSaveApiConfig. invokeSuspend stores the result
 * and sets the top bit of label. It then calls fetchAndSaveApiConfig again, passing null and this
 * object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation(
    @JvmField val target: ConfigRepository,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var loader: ConfigRepository? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return target.fetchAndSaveApiConfig(null, this)
    }
}
