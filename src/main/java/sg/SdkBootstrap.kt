package sg

import android.content.Context
import android.webkit.WebSettings

/** Keeps what the bid requests need from the host: the application context and the WebView user agent. */
object SdkBootstrap {
    @Volatile
    var appContext: Context? = null

    @Volatile
    var userAgent = ""

    fun start(context: Context) {
        appContext = context.applicationContext
    }

    fun prepare(context: Context) {
        userAgent = runCatching { WebSettings.getDefaultUserAgent(context) }.getOrNull()
            ?: System.getProperty("http.agent").orEmpty()
    }
}
