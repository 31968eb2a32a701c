package app.flowutil

import hf.BufferOverflow
import if_.SharedFlowImpl
import if_.StateFlow

internal class CounterStateFlow(initialValue: Int) :
    SharedFlowImpl<Int>(1, Int.MAX_VALUE, BufferOverflow.DROP_OLDEST),
    StateFlow<Int> {
    init {
        tryEmit(initialValue)
    }

    override val value: Int
        get() = synchronized(this) { (L() as Number).toInt() }

    fun addToValue(value: Int): Boolean {
        synchronized(this) {
            val currentValue = (L() as Number).toInt()
            val newValue = currentValue + value
            return tryEmit(newValue)
        }
    }
}
