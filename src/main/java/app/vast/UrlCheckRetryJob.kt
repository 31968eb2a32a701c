package app.vast

import kotlin.jvm.internal.n0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the URL check for [url] on the IO dispatcher, ignoring failures.
 */
private suspend fun urlCheckRetryJob(url: String?) {
    try {
        if (url == null || url.isEmpty()) {
            return
        } else {
            val result = n0_2()
            withContext(Dispatchers.IO) {
                checkUrl(url, result)
            }
        }
    } catch (e: Throwable) {

    }
}
