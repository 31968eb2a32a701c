/*
 * An empty final class that carries no state or behaviour.
 */
package app.ads;

public final class PlaceholderEcho {
}
