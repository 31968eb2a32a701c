/*
 * Turns a throwable raised while executing an Operation into a FailureResult in its result instead
 * of letting it escape, and lets callers test a ResultBox for that failure. resolveResult runs
 * execute and routes any throwable, along with the operation's label, through createFailure.
 */
package kf

import ff.ResultBox

/**
 * When true, [createFailure] returns a [FailureResult] instead of throwing.
 */
private val FAILURE_WRAPPING: Boolean = true

/**
 * Executes this operation with [arguments].
 * If execution throws, the throwable is turned into a [FailureResult] carrying this operation's label.
 */
public fun Operation.resolveResult(arguments: List<Operation>): ResultBox {
    return try {
        execute(arguments)
    } catch (t: Throwable) {
        // Catches Throwable, so errors as well as exceptions become a failure carrying the label.
        createFailure(t, label)
    }
}

/**
 * Checks whether the value of this result is a [FailureResult].
 */
public fun ResultBox.isFailure(): Boolean {
    return value is FailureResult
}

/**
 * Reports that the main dispatcher is missing.
 */
public fun missingMainDispatcher(): Nothing {
    throw IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing " +
            "the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version " +
            "as 'kotlinx-coroutines-core'")
}

/**
 * Wraps [throwable] and [label] into a [FailureResult] when wrapping is enabled.
 * Otherwise rethrows [throwable], or reports the missing main dispatcher if there is none.
 */
private fun createFailure(throwable: Throwable? = null, label: String? = null): FailureResult {
    return if (FAILURE_WRAPPING) {
        FailureResult(throwable, label)
    } else {
        // A given throwable takes precedence; only when it is null is the missing-dispatcher error
        // raised.
        if (throwable != null) throw throwable
        missingMainDispatcher()
    }
}
