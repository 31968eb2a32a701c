/*
 * Emits each value to the wrapped collector inside the given context without dispatching, through
 * the library's internal withContextUndispatched; the suppressions permit those internal calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flowutil

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

internal class UndispatchedContextCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    /**
     * The context's thread elements are computed once here, not on every emit.
     */
    private val threadContextState = threadContextElements(context)
    private val emitAction: suspend (T) -> Unit = { value ->
        collector.emit(value)
    }

    override suspend fun emit(value: T) {
        withContextUndispatched(context, value, threadContextState, emitAction)
    }
}
