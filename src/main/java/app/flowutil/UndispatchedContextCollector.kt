package app.flowutil

import if_.FlowCollector
import kf.l0_2
import ne.CoroutineContext

internal class UndispatchedContextCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    private val threadContextState = l0_2.b(context)
    private val emitAction: suspend (T) -> Unit = { value ->
        collector.emit(value)
    }

    override suspend fun emit(value: T) {
        withContextUndispatched(context, value, threadContextState, emitAction)
    }
}
