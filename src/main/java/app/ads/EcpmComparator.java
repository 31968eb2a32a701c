/*
 * Orders CachedAd entries by the eCPM of their ads, handing a_2.d the second argument's value
 * before the first's; elements that are not CachedAd fail the cast.
 */
package app.ads;

import java.util.Comparator;

import le.a_2;

public final class EcpmComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return a_2.d(((CachedAd) second).ad.getECpm(), ((CachedAd) first).ad.getECpm());
   }
}
