/*
 * When invoked, launches ConfigFetcher(context, slotType) as a coroutine in the process-wide
 * lifecycle scope, on Dispatchers.IO (as sendConfigFetchRequest does).
 */
package app.ads

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProcessStartAction(
    private val context: Context,
    private val slotType: Int
) : Function0<Unit> {
    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            context = Dispatchers.IO,
            block = { with(ConfigFetcher(context, slotType)) { fetch() } }
        )
    }
}
