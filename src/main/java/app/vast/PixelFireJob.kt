/*
 * Fires one pixel request for a URL on the IO dispatcher, doing nothing for a null or empty URL
 * and swallowing any failure.
 */
package app.vast

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tracking.PixelRequest

internal class PixelFireJob(
    private val url: String?
) {
    suspend fun run() {
        try {
            if (!url.isNullOrEmpty()) {
                val response = Ref.ObjectRef<String>()
                // withContext suspends run until the PixelRequest block has finished on the IO
                // dispatcher.
                withContext(Dispatchers.IO, PixelRequest(url, response))
            }
        } catch ( _: Throwable) {
            // Ignore
        }
    }
}
