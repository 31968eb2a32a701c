/*
 * Turns a lambda into a LiveData Observer called with each new value.
 */
package androidx.lifecycle

internal class LiveDataObserverWrapper<T> constructor(val block: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = block(value)
}
