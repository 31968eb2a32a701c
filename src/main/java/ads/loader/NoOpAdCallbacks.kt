/*
 * Holds a shared action that does nothing, for callers that need a () -> Unit but have no work to
 * do.
 */
package ads.loader

val NoOpAction: () -> Unit = {}
