/*
 * When invoked, launches ConfigFetcher(context, slotType, null) as a coroutine in the process-wide
 * lifecycle scope, passing the result of e1_2.b() as the coroutine context.
 */
package app.ads

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import ff.e1_2
import kotlinx.coroutines.launch

internal class ProcessStartAction(
    private val context: Context,
    private val slotType: Int
) : Function0<Unit> {
    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            context = e1_2.b(),
            block = ConfigFetcher(context, slotType, null)
        )
    }
}
