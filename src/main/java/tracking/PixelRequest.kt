package tracking

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import network.ErrorLogger

/** GETs the pixel [url] (on the caller's dispatcher) and keeps the answer in [response]. */
class PixelRequest(
    private val url: String,
    private val response: Ref.ObjectRef<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        checkUrl(url, response)
    }
}

/** GETs [url] and keeps its body in [result]; failures are thrown to the caller. */
fun checkUrl(url: String, result: Ref.ObjectRef<String>) {
    result.element = ErrorLogger.get(url)
}
