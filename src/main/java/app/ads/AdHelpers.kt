package app.ads

import tech.jalvalor.core_sdk.core.AdFormat
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

fun String.appendQueryParams(params: Map<String, String>?): String {
    // A null or empty map returns the receiver unchanged.
    return if (params.isNullOrEmpty()) {
        this
    } else {
        // Keys and values are form-encoded as UTF-8, so {"a b" to "c"} appends "?a+b=c".
        val query = params.entries.joinToString("&") { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
             }
        "$this?$query"
    }
}

/**
 * Adaptive and custom sizes are created with zero placeholders.
 */
fun String.toAdFormat(): AdFormat = when (this) {
    "Banner" -> AdFormat.B()
    "Large Banner" -> AdFormat.LB()
    "Leaderboard Banner" -> AdFormat.LeB
    "Rectangle Banner" -> AdFormat.RB
    "Adaptive Banner" -> AdFormat.AB(0, "")
    "Custom Banner" -> AdFormat.CB(0, 0)
    "Interstitial" -> AdFormat.I
    "Rewarded" -> AdFormat.R
    "App Open" -> AdFormat.AO
    "Rewarded Interstitial" -> AdFormat.RI
    "Native" -> AdFormat.N
    "Unified" -> AdFormat.U()
    "Large Unified" -> AdFormat.LU()
    "Leaderboard Unified" -> AdFormat.LeU
    "Rectangle Unified" -> AdFormat.RU
    "Adaptive Unified" -> AdFormat.AU(0, "")
    "Custom Unified" -> AdFormat.CU(0, 0)
    else -> {
        // Any unrecognised name falls back to a standard banner.
        AdFormat.B()
    }
}

/** isDateWithinDays in the call form BidPricing uses. */
fun isDateWithinDays(days: Int, date: String): Boolean = date.isDateWithinDays(days)

fun String.isDateWithinDays(days: Int): Boolean = try {
    // Parsed in UTC, so the date means midnight UTC. A string that doesn't match the pattern
    // throws, and the function returns false.
    val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    val date = sdf.parse(this)
    val daysAgo = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        add(Calendar.DAY_OF_YEAR, -days)
    }.time
    // This is a strict comparison against now minus the given number of days, so future dates also
    // return true.
    date?.after(daysAgo) == true
} catch (exception: Throwable) {
    ErrorLogger.log(exception.stackTraceToString(), "IS_DATE_WITHIN_N_DAYS_EXCEPTION")
    false
}

/**
 * Splits a given string into a pair of substrings:
 * - If the string has at least 35 characters: the characters 19 until 35 as the first part,
 *   and the string with that range removed as the second part.
 * - Otherwise: the first 16 characters as the first part and the remainder as the second part.
 *
 * If the string is shorter than 16 characters, the second part will be an empty string.
 *
 * Example:
 * "12345678901234567890".splitAdKey() // Returns Pair("1234567890123456", "7890")
 * "shortstring".splitAdKey() // Returns Pair("shortstring", "")
 */
fun String.splitAdKey(): Pair<String, String> {
    if (this.length < 16) {
        "" to ""
    }
    // At 35 characters or more, the 16 characters at 19..34 are taken out. For example, a
    // 40-character key gives parts of 16 and 24 characters.
    return if (this.length >= 35) {
        this.substring(19, 35) to this.removeRange(19, 35).toString()
    } else {
        // Lengths 16 to 34 split after the first 16 characters.
        this.take(16) to this.drop(16)
    }
}


/**
 * Extracts the "parameter" under "Credentials" for:
 * - Ad Source Name == "Crackle"
 * - Credentials.class_name == "abc"
 *
 * @return The parameter value or null if not found.
 */
fun String.getGamParameterValue(): String? {

    try {
        // Parse the JSON string
        val jsonObject = JSONObject(this)

        // Get the "Adapter Responses" array
        val adapterResponses: JSONArray = jsonObject.optJSONArray("Adapter Responses")
            ?: return null

        // Iterate through the array to find the matching adapter entry
        val matchingAdapter = (0 until adapterResponses.length())
            .mapNotNull { adapterResponses.optJSONObject(it) }
            .find {
                // optString returns "" for a missing key, so entries without these fields never
                // match.
                it.optString("Ad Source Name") == "Crackle" &&
                        it.optJSONObject("Credentials")?.optString("class_name") == "abc"
            }

        // Extract the "parameter" value
        return matchingAdapter?.optJSONObject("Credentials")?.optString("parameter")?.takeIf { it.isNotEmpty() }
    } catch (exception: Throwable) {
        ErrorLogger.log(exception.stackTraceToString(), "GET_PARAMS_VALUE_FROM_GAM_EXCEPTION")
    }
    return null // Return null if JSON parsing fails
}
