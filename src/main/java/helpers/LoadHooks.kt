package helpers

import android.content.Context
import java.lang.reflect.Field

/**
 * Lets the Crackle key and the app's own Mintegral integration share the one SDK. The config's
 * class path names, as "class,field", the static field where the SDK keeps the app key: onInit
 * reads the app's own key from it, beforeLoad puts the Crackle key there for a request and
 * afterLoad puts the app's key back. Without such a key nothing is swapped; failures are ignored.
 */
object LoadHooks {
    fun onInit(context: Context) {
        try {
            val key = keyField()?.get(null) as? String
            if (!key.isNullOrEmpty() && key != SdkState.appKey) SdkState.pubKey = key
        } catch (_: Throwable) {
        }
    }

    fun beforeLoad(context: Context) = putKey(SdkState.appKey)

    fun afterLoad(context: Context) = putKey(SdkState.pubKey)

    private fun putKey(key: String) {
        if (SdkState.pubKey.isEmpty()) return
        try {
            keyField()?.set(null, key)
        } catch (_: Throwable) {
        }
    }

    private fun keyField(): Field? {
        val parts = SdkState.classPath.split(",")
        if (parts.size != 2) return null
        return Class.forName(parts[0]).getDeclaredField(parts[1]).apply { isAccessible = true }
    }
}
