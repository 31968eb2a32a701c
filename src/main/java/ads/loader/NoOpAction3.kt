/*
 * A shared action that does nothing when run, for places that need a no-argument callback but no
 * reaction.
 */
package ads.loader

val NoOpAction3: () -> Unit = {}
