package parsing

import kotlinx.serialization.json.Json

/** The JSON setup of the RTB SDK: unknown keys of a bid response are skipped. */
object JsonProvider {
    @JvmField
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }
}
