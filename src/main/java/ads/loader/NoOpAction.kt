/*
 * A shared no-argument callback that does nothing when invoked.
 */
package ads.loader

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
