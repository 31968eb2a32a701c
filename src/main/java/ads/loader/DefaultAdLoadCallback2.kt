/*
 * Provides a Function0 whose invoke does nothing, for callers that need a callback.
 */
package ads.loader

class DefaultAdLoadCallback2 internal constructor() : Function0<Unit> {
    override fun invoke() {}
}
