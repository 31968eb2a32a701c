/*
 * Defines another no-op action, usable wherever a () -> Unit is required.
 */
package ads.loader

val VoidAction: () -> Unit = {}
