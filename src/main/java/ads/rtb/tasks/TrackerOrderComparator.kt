package ads.rtb.tasks

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.MediaFile

/**
 * The map is read through the ref on each compare, so replacing it affects later sorts; missing or
 * null entries sort last.
 */
class TrackerOrderComparator(
    private val mapRef: Ref.ObjectRef<Map<String, Int?>>
) : Comparator<MediaFile> {
    override fun compare(first: MediaFile, second: MediaFile): Int {
        val firstValue = mapRef.element[first.key] ?: Int.MAX_VALUE
        val secondValue = mapRef.element[second.key] ?: Int.MAX_VALUE
        return compareValues(firstValue, secondValue)
    }
}
