/*
 * Builds the end card page from the video_ad_ec.html asset and loads it into the video's WebView.
 * The first end card supplies an image, an iframe or raw HTML that replaces the template's end
 * card tag, then mraid.js is pointed at the packaged asset and the privacy icon placeholders are
 * filled. Any exception is swallowed, and then nothing is loaded.
 */
package ads.rtb.tasks

import app.vast.VastConstants as AllowedKeys
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

internal suspend fun loadEndCardHtml(mrecVideo: CrackleRtbMrecVideo) {
    try {
        var endCardTagHtml =
            mrecVideo.resources.assets.open("video_ad_ec.html")
                .bufferedReader().use { it.readText() }
        // The end card is filled with an image, an iframe or raw HTML, tried in that order.
        val endCardTag: String? =
            if (mrecVideo.endCards?.getOrNull(0)?.creativeType in AllowedKeys.imageTypes &&
                mrecVideo.endCards?.getOrNull(0)?.staticResource
                    ?.isNotEmpty() == true
            ) {
                // When there is no network, the image source comes from extraData instead of the
                // end card's staticResource URL.
                val imageUrl =
                    if (mrecVideo.isNetworkAvailable.get()) mrecVideo.endCards?.getOrNull(0)?.staticResource
                    else mrecVideo.extraData
                "<img id=\"endCardImg\" src=\"${escapeHtmlAttribute(imageUrl.toString())}\" alt=\"\" > </img>".trimIndent()
            } else if (mrecVideo.endCards?.getOrNull(0)?.iframeResource?.isNotEmpty() == true) {
                ("<iframe id=\"endCardImg\" src=\"" +
                        escapeHtmlAttribute(mrecVideo.endCards?.getOrNull(0)?.iframeResource.toString()) +
                        "\" alt=\"\" > </iframe> ").trimIndent()
            } else if (mrecVideo.endCards?.getOrNull(0)?.htmlResource?.isNotEmpty() == true) {
                // Raw HTML goes in as markup without escaping, unlike the image and iframe URLs.
                mrecVideo.endCards?.getOrNull(0)?.htmlResource ?: ""
            } else {
                null
            }
        // With no usable end card the template keeps its placeholder tag unchanged.
        if (endCardTag != null) {
            endCardTagHtml = endCardTagHtml.replace(
                "<CompType id=\"endCardImg\" src=\"END_CARD_IMG\" alt=\"\" />", endCardTag
            )
        }
        // This runs after the end card is inserted, so every mraid.js reference in the inserted
        // HTML is rewritten as well.
        endCardTagHtml = endCardTagHtml.replace(
            "mraid.js",
            "file:///android_asset/mraid.js"
        )
        val icons = mrecVideo.privacyIcons?.getOrNull(0)
        val iconData =
            if (mrecVideo.isNetworkAvailable.get())
                mrecVideo.privacyIcons?.getOrNull(0)?.imageUrl?.trim() ?: ""
            else
                mrecVideo.privacyIconData
        // Size placeholders get a px suffix, so a height of 20 becomes 20px; a missing icon leaves
        // them empty and puts it at bottom left.
        endCardTagHtml = endCardTagHtml
            .replace("PRIVACY_IMG", iconData)
            .replace("POS_Y", icons?.yPosition ?: "bottom")
            .replace("POS_X", icons?.xPosition ?: "left")
            .replace("ICON_HEIGHT", icons?.height?.plus("px") ?: "")
            .replace("ICON_WIDTH", icons?.width?.plus("px") ?: "")
        // The asset base URL lets relative references in the page resolve to packaged assets.
        mrecVideo.webView?.loadDataWithBaseURL(
            "file:///android_asset/", endCardTagHtml, "text/html", "UTF-8", null
        )
    } catch (e: Throwable) {
    }
}

/**
 * The ampersand is replaced first so the entities added by later steps are not escaped again;
 * a"b&c becomes a&quot;b&amp;c.
 */
private fun escapeHtmlAttribute(value: String): String =
    value.replace("&", "&amp;")
        .replace("\"", "&quot;")
        .replace("'", "&#39;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
