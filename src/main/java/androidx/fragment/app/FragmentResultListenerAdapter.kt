/*
 * Wraps a lambda as a FragmentResultListener, passing the request key and result Bundle straight
 * through.
 */
package androidx.fragment.app

import android.os.Bundle

internal class FragmentResultListenerAdapter constructor (val callback: (String, Bundle) -> Unit) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle): Unit = callback(requestKey, result)
}
