package helpers

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * State the Mintegral adapters share: the Crackle app key and the class path from the config, the
 * app's own Mintegral key found through that path, the callbacks waiting for the SDK's init, whether
 * init has started, and whether videos start muted.
 */
object SdkState {
    @Volatile
    var appKey = ""

    @Volatile
    var classPath = ""

    /** The key of the app's own Mintegral integration; empty when it has none. */
    @Volatile
    var pubKey = ""

    val initCallbacks = CopyOnWriteArrayList<() -> Unit>()
    val initStarted = AtomicBoolean(false)
    val videoMuted = AtomicBoolean(false)
}
