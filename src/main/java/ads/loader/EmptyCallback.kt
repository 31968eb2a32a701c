/*
 * Holds a shared action that does nothing when invoked.
 */
package ads.loader

val EmptyCallback: () -> Unit = { }
