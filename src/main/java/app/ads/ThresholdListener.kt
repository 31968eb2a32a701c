/*
 * A callback on numbers that runs action at most once. It fires when the value truncated to an int
 * is 2, conditionCheck returns false and the shared triggered flag is unset. Any exception is
 * swallowed.
 */
package app.ads

import kotlin.jvm.internal.Ref

class ThresholdListener(
    private val conditionCheck: () -> Boolean,
    private val triggered: Ref.BooleanRef,
    private val action: () -> Unit
) : (Number) -> Unit {
    override fun invoke(value: Number) {
        val v = value.toInt()
        try {
            // For example, 2.7 truncates to 2, and with the check false and the flag unset the
            // action runs. If action throws, the flag stays false, so a later 2 tries again.
            if(!(conditionCheck() || triggered.element || v != 2)) {
                action()
                triggered.element = true
            }
        } catch (ignored: Throwable) {}
    }
}
