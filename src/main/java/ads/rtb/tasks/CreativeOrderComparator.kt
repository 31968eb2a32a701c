/*
 * Sorts media files by the rank of their creativeType in ranks; unranked types become
 * Int.MAX_VALUE and go last, and equal ranks compare as 0.
 */
package ads.rtb.tasks

import java.util.Comparator
import tech.jalvalor.cracklertbsdk.vast.MediaFile

class CreativeOrderComparator(
    private val ranks: Map<String, Int>,
) : Comparator<MediaFile> {
    override fun compare(a: MediaFile, b: MediaFile): Int {
        val rankA = ranks[a.creativeType] ?: Int.MAX_VALUE
        val rankB = ranks[b.creativeType] ?: Int.MAX_VALUE
        // compareValues compares the ranks rather than subtracting them, so a rank of
        // Int.MAX_VALUE against a negative rank cannot overflow.
        return compareValues(rankA, rankB)
    }
}
