/*
 * Declares an empty final class that holds no state or behaviour.
 */
package app.ads;

public final class PlaceholderHotel {
}
