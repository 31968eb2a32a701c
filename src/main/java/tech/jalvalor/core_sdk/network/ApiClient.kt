package tech.jalvalor.core_sdk.network

import androidx.annotation.Keep
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The SDK's HTTP calls to its config and logging servers, on Dispatchers.IO. A reply with a 2xx
 * status gives its body as data; any other status or a failed call gives an error, so data is
 * null. When the system property "crackle.server" is set (e.g. "http://127.0.0.1:8080"), every
 * URL is sent to that server instead, with the same path and query.
 */
@Keep
object ApiClient {
    private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()

    suspend fun request(
        url: String,
        method: String,
        headers: Map<String, String>,
        params: Map<String, String> = emptyMap(),
        body: Any? = null
    ): DataState<String> = withContext(Dispatchers.IO) {
        try {
            val target = url.toHttpUrl().newBuilder().apply {
                params.forEach { (name, value) -> addQueryParameter(name, value) }
                System.getProperty("crackle.server")?.let { URI(it) }?.let { server ->
                    scheme(server.scheme).host(server.host).port(server.port)
                }
            }.build()
            val requestBody = body?.toString()?.toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(target).apply {
                headers.forEach { (name, value) -> header(name, value) }
            }.method(method, requestBody).build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (response.isSuccessful) DataState.success(text)
                else DataState.error("HTTP ${response.code}: $text")
            }
        } catch (e: Exception) {
            DataState.error(e.toString())
        }
    }

    suspend fun makeRequest(url: String, method: String, headers: Map<String, String>, body: Any?) =
        request(url, method, headers, body = body)

    suspend fun post(
        url: String,
        method: String,
        headers: Map<String, String>,
        data: Any? = null,
        jsonBody: Any? = null
    ) = request(url, method, headers, body = data ?: jsonBody)
}
