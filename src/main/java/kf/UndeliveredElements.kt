/*
 * Runs a handler for an element that was not delivered and keeps its exceptions from escaping.
 * callUndeliveredElementCatching makes the call and either folds a failure into a given
 * UndeliveredElementException or returns a new one. callUndeliveredElement passes no existing
 * exception and hands any result to handleExceptionViaHandler, and undeliveredElementHandler wraps
 * that call in a lambda that ignores its throwable.
 */
package kf

import ff.handleExceptionViaHandler
import ie.ThrowableUtils
import ne.CoroutineContext

/**
 * Returns a handler that calls [callUndeliveredElement] for [element], whatever throwable it receives.
 */
public fun <E> undeliveredElementHandler(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit = { callUndeliveredElement(onUndeliveredElement, element, context) }

/**
 * Calls the specified undelivered element handler and reports a resulting exception within [context].
 */
public fun <E> callUndeliveredElement(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    context: CoroutineContext
): Unit {
    callUndeliveredElementCatching(onUndeliveredElement, element, null)
        ?.let { handleExceptionViaHandler(context, it) }
}

/**
 * Calls the specified [onUndeliveredElement] handler for [element].
 * A thrown exception is added as suppressed to [exception] when that is given and the thrown one is not
 * its cause; otherwise it is wrapped into a new [UndeliveredElementException], which is returned.
 */
public fun <E> callUndeliveredElementCatching(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    exception: UndeliveredElementException? = null
): UndeliveredElementException? {
    try {
        onUndeliveredElement(element)
    } catch (ex: Throwable) {
        when {
            // When the given exception already has ex as its cause, ex is not suppressed into it;
            // a new wrapper is returned instead.
            exception != null && exception.cause !== ex -> {
                ThrowableUtils.addSuppressed(exception, ex)
            }
            else -> return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        }
    }

    // Null when the handler returned normally and no exception was given; otherwise the given
    // exception, possibly with a new suppressed entry.
    return exception
}
