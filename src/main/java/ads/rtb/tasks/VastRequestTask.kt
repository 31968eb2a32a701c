/*
 * Suspends until the deferred completes, then returns its value or rethrows its failure.
 */
package ads.rtb.tasks

import kotlinx.coroutines.Deferred

internal class VastRequestTask(private val source: Deferred<*>) {
    suspend fun run(): Any? {
        return source.await()
    }
}
