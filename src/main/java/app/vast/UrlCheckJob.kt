package app.vast

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tracking.checkUrl

/**
 * Runs the URL check for [url] on the IO dispatcher, ignoring failures.
 */
internal class UrlCheckJob(private val url: String?) {
    suspend fun run() {
        try {
            if (url == null || url.isEmpty()) {
                return
            } else {
                val result = Ref.ObjectRef<String>()
                withContext(Dispatchers.IO) {
                    checkUrl(url, result)
                }
            }
        } catch (e: Throwable) {
            // No-op on failure.
        }
    }
}
