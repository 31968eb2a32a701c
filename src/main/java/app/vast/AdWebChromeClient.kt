package app.vast

import android.webkit.WebChromeClient

/** The chrome client of the full-screen ad WebViews (video and HTML/MRAID): the WebView's defaults. */
class AdWebChromeClient : WebChromeClient()
