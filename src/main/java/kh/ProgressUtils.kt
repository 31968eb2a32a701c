package kh

/**
 * Reports a loaded ad's price per impression: the eCPM [price] divided by [divisor] (1000) goes to
 * the SSP's paid-event callback.
 */
object ProgressUtils {
    fun report(price: Double, divisor: Double, callback: (Double) -> Unit) {
        callback(price / divisor)
    }
}
