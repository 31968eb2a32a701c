/*
 * Continuation for ActivityAdLoader.loadSuspend. On resume it stores the result, sets the sign bit
 * of label, and calls loadSuspend again with itself so that it can continue.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation(
    val owner: ActivityAdLoader,
    cont: Continuation<Any?>?
) : ContinuationImpl(cont) {
    var label = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        return owner.loadSuspend(this)
    }
}
