/*
 * Int StateFlow on the library's internal SharedFlowImpl (one replay slot, drop oldest), whose
 * value is the last replayed item; the suppressions allow those internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flowutil

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

internal class CounterStateFlow(initialValue: Int) :
    SharedFlowImpl<Int>(1, Int.MAX_VALUE, BufferOverflow.DROP_OLDEST),
    StateFlow<Int> {
    init {
        tryEmit(initialValue)
    }

    override val value: Int
        get() = synchronized(this) { (lastReplayedLocked as Number).toInt() }

    /**
     * Reads and emits under one lock, so value 3 plus 2 emits 5 even with concurrent adds; adding
     * 0 re-emits the same value.
     */
    fun addToValue(value: Int): Boolean {
        synchronized(this) {
            val currentValue = (lastReplayedLocked as Number).toInt()
            val newValue = currentValue + value
            return tryEmit(newValue)
        }
    }
}
