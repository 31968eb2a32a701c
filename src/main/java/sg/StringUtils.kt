package sg

/** Text checks of the RTB SDK. */
object StringUtils {
    /** True when [value] is set and its text is not empty. */
    fun isNotEmpty(value: Any?) = value != null && value.toString().isNotEmpty()
}
