/*
 * A single shared do-nothing callback for places that need a no-argument function.
 */
package tech.jalvalor.core_sdk.ads

/**
 * Action that does nothing.
 */
internal class NoOpAction : () -> Unit {
    override fun invoke() {}

    companion object {
        val INSTANCE = NoOpAction()
    }
}
