package util

/**
 * The text the SDK's error reports carry for a throwable.
 */
object ThrowableUtils {

    /** The throwable's full stack trace, causes included. */
    @JvmStatic
    fun getStackTrace(throwable: Throwable): String = throwable.stackTraceToString()

    /** The same text as getStackTrace, under the name the ad loaders use. */
    @JvmStatic
    fun describe(throwable: Throwable): String = throwable.stackTraceToString()
}

/** The throwable's full stack trace, as the error reports carry it. */
fun Throwable.describe(): String = stackTraceToString()

/** The same text under the name the mediation view uses. */
fun Throwable.toMessage(): String = stackTraceToString()
