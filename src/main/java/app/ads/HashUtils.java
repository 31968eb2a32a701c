/*
 * Adds multiplier to the Double hash of seed and multiplies the sum by hash, wrapping on int
 * overflow; for example, seed 0.0, multiplier 31 and hash 2 give (0 + 31) * 2 = 62.
 */
package app.ads;

public abstract class HashUtils {
   public static final int combineHash(double seed, int multiplier, int hash) {
      return (Double.valueOf(seed).hashCode() + multiplier) * hash;
   }
}
