package androidx.compose.ui.text

/**
 * Appends the transformed `[start, end)` range of the original text to [builder] and records the
 * resulting length for `end`, returning the length previously recorded for it.
 */
internal class TransformingBuilder constructor(
    private val annotatedString: AnnotatedString,
    private val transformer: (String, Int, Int) -> String,
    private val offsetMapping: MutableMap<Int /*original*/, Int /*transformed*/>
) : (List<Int>) -> Int? {
    var builder: String = ""

    override fun invoke(range: List<Int>): Int? {
        // The list must hold at least two elements, since a shorter one throws
        // IndexOutOfBoundsException; any extra elements are ignored.
        val (start, end) = range
        builder += transformer(annotatedString.text, start, end)
        // Lengths are cumulative: if builder holds "ab" and the transform gives "CD", end maps to
        // 4.
        return offsetMapping.put(end, builder.length)
    }
}
