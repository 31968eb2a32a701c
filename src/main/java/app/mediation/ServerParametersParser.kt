/*
 * Reads the mediation server bundle's "parameter" string as JSON; a missing key or malformed JSON
 * throws JSONException.
 */
package app.mediation

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

internal object ServerParametersParser {

    fun parse(serverParameters: Bundle): ServerParameters {
        val params = serverParameters.getString("parameter")
            ?: throw JSONException("Server parameter must be not null")
        return ServerParameters(parameters = JSONObject(params))
    }
}
