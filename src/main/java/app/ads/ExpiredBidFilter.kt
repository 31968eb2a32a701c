/*
 * Predicate that is true for a CachedAd whose expiryTime has already passed.
 */
package app.ads

object ExpiredBidFilter : (CachedAd) -> Boolean {
    override fun invoke(cachedAd: CachedAd): Boolean = cachedAd.expiryTime < System.currentTimeMillis()
}
