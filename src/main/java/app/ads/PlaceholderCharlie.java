/*
 * An empty final class with no fields or methods of its own.
 */
package app.ads;

public final class PlaceholderCharlie {
}
