/*
 * Compares AdConfig2 entries by getP, giving a_2.d the second element's value first; any other
 * element type throws ClassCastException.
 */
package app.ads;

import java.util.Comparator;

import le.a_2;
import tech.jalvalor.core_sdk.core.AdConfig2;

public final class BidOrderComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return a_2.d(((AdConfig2) second).getP(), ((AdConfig2) first).getP());
   }
}
