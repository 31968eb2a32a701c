package network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the VAST document a wrapper's `VASTAdTagURI` names. */
object WrapperFetcher {
    suspend fun fetch(url: String): String = withContext(Dispatchers.IO) { ErrorLogger.get(url.trim()) }
}
