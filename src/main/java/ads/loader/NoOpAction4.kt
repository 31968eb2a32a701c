/*
 * Supplies a Function0 for callers that require a callback but have nothing to run.
 */
package ads.loader

/**
 * No-op callback.
 */
internal class NoOpAction4 : Function0<Unit> {
    override fun invoke() {}
}
