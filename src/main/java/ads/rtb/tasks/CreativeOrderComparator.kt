package ads.rtb.tasks

import java.util.Comparator
import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.MediaFile

class CreativeOrderComparator(
    private val ranks: Ref.ObjectRef<Map<String, Int>>,
) : Comparator<MediaFile> {
    override fun compare(a: MediaFile, b: MediaFile): Int {
        val rankA = ranks.element[a.creativeType] ?: Int.MAX_VALUE
        val rankB = ranks.element[b.creativeType] ?: Int.MAX_VALUE
        return compareValues(rankA, rankB)
    }
}
