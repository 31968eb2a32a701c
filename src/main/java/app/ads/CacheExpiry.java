/*
 * Yields null for a null ad or for one whose expiryTime is already before the current millisecond;
 * an equal time keeps the ad.
 */
package app.ads;

public abstract class CacheExpiry {
   public static final CachedAd nullIfExpired(CachedAd cachedAd) {
      return cachedAd == null
              ? null
              : (cachedAd.getExpiryTime() < System.currentTimeMillis() ? null : cachedAd);
   }
}
