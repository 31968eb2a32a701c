package mraid

/** The MRAID state of an ad's WebView, sent by name in `fireMraidStateChangeEvent`. */
enum class AdState {
    LOADING,
    DEFAULT,
}
