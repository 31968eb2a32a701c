/*
 * Holds the state of a suspended ConfigRepository.getInAppBid call and resumes that call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation2(
    private val owner: ConfigRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    public var savedState: Any? = null
    public var result: Any? = null
    public var label: kotlin.Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit on label, keeping its low bits, before passing this same object back
        // into getInAppBid.
        this.label = label or Int.MIN_VALUE
        return owner.getInAppBid(this@SuspendContinuation2)
    }
}
