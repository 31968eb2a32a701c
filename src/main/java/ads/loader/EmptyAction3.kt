/*
 * A shared action that does nothing when run, for use wherever a no-argument callback is required.
 */
package ads.loader

val EmptyAction3: () -> Unit = {}
