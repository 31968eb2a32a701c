/*
 * Exposes a zero-argument function as Function0<Boolean>; a result that is not a Boolean throws at
 * the cast.
 */
package app.ads

class BooleanSupplierAdapter(private val delegate: Function0<*>) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return delegate() as Boolean
    }
}
