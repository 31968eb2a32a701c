/*
 * Holds the suspended state of ConfigRepository.fetchCountryCode and re-enters that method when
 * resumed, after storing the resume result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContextContinuation(
    val owner: ConfigRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var pending: Any? = null
    var appContext: Context? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result

        // The sign bit tells fetchCountryCode it is being resumed, so it continues from this state
        // instead of starting afresh.
        this.label = this.label or Int.MIN_VALUE

        return owner.fetchCountryCode(
            null,
            this
        )
    }
}
