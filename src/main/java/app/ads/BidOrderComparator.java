/*
 * Compares AdConfig2 entries by price, giving compareValues the second element's value first; any other
 * element type throws ClassCastException.
 */
package app.ads;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import tech.jalvalor.core_sdk.core.AdConfig2;

public final class BidOrderComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((AdConfig2) second).getPrice(), ((AdConfig2) first).getPrice());
   }
}
