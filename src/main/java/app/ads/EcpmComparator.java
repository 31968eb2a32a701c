/*
 * Orders CachedAd entries by the eCPM of their ads, handing compareValues the second argument's value
 * before the first's; elements that are not CachedAd fail the cast.
 */
package app.ads;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class EcpmComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((CachedAd) second).getCrackleAd().getECpm(), ((CachedAd) first).getCrackleAd().getECpm());
   }
}
