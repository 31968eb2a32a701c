/*
 * A callable that launches ServerConfigFetcher.fetch on the IO dispatcher in the process lifecycle
 * scope, so the work is not tied to any one screen; invoke returns at once.
 */
package app.ads

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FetchConfigAction(  private val context: Context,
                          private val forceRefresh: Boolean,
                          private val bypassCache: Boolean)  : () -> Unit {
    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.IO
        ) { ServerConfigFetcher(forceRefresh, bypassCache, context).fetch() }
    }
}
