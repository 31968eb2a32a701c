/*
 * Sets up the close button and fills an HTML end-card template, then loads the page into the
 * video's web view. Clicking close records a closeLinear event, fires the creative's closeLinear
 * URLs, reports events to the listener, and finishes the video. The template's placeholder tag
 * becomes an image, iframe or raw HTML from the first end card, and PRIVACY_IMG gets the privacy
 * icon. The videoCached flag chooses between remote URLs and embedded data.
 */
package app.vast

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import java.util.Collections
import app.vast.VastConstants as AllowedKeys
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * Shows the close button, fills the end-card template from the first end card and
 * privacy icon, and loads the result into the video's web view.
 */
internal fun endCardLoadJob(closeButton: ImageView, video: ShowFullScreenVideo) {
    // Any exception while building or loading the page finishes the video instead of leaving it
    // open.
    try {
        // If reading the template fails, the video finishes and returns before substitution,
        // though the click listener is already set.
        val baseHtml = try {
            closeButton.visibility = View.VISIBLE
            closeButton.setOnClickListener {
                video.trackingEvents.add(Pair(System.currentTimeMillis(), "closeLinear"))
                video.vastData?.creative?.trackingUrls?.let { urls ->
                    val closeLinearUrls = urls.filterKeys { it == "closeLinear" }
                        .flatMap { it.value }
                    TrackerUrlHelper.fireTrackingUrls(ArrayList(closeLinearUrls))
                }
                // When cached, the recorded list is swapped for a fresh empty synchronized list
                // before the listener receives it.
                if (video.videoCached.get()) {
                    video.trackingEvents = Collections.synchronizedList(ArrayList())
                }
                ShowFullScreenVideo.adListener?.let { listener ->
                    listener.onTrackingEvents(video.trackingEvents)
                }
                video.finish()
            }
            video.assets.open("video_ad_ec.html").bufferedReader().use { it.readText() }
        } catch (e: Throwable) {
            video.finish()
            return
        }

        // Replacement is a literal match, so the page is unchanged unless the template holds this
        // exact text.
        val declaredTag =
            """<CompType id="endCardImg" src="END_CARD_IMG" alt="" />"""
        // Branches are tried in order: image, then iframe, then HTML. An end card with an image
        // type, static URL and iframe URL gets the image.
        val injectedHtml = when {
            video.endCards?.firstOrNull()?.mimeType in AllowedKeys.imageTypes &&
                video.endCards?.firstOrNull()?.staticUrl.isNullOrEmpty().not() &&
                video.endCards?.firstOrNull()?.staticUrl != "" -> {
                val src =
                    if (ShowFullScreenVideo.pendingData != "") {
                        val mime = video.endCards?.firstOrNull()?.mimeType ?: "image/jpeg"
                        "data:$mime;base64,${ShowFullScreenVideo.pendingData}"
                    } else if (video.videoCached.get()) {
                        video.endCards?.firstOrNull()?.staticUrl.orEmpty()
                    } else {
                        // With no pending data and no cache, nothing is loaded.
                        video.finish()
                        return
                    }
                val replacement =
                    """<img id="endCardImg" src="${TextUtils.htmlEncode(src)}" alt="" > </img>""".trimIndent()
                baseHtml.replace(declaredTag, replacement)
            }
            video.endCards?.firstOrNull()?.iframeUrl.isNullOrEmpty().not() &&
                video.endCards?.firstOrNull()?.iframeUrl != "" -> {
                val src = video.endCards?.firstOrNull()?.iframeUrl.orEmpty()
                val replacement =
                    """<iframe id="endCardImg" src="${TextUtils.htmlEncode(src)}" alt="" > </iframe> """.trimIndent()
                baseHtml.replace(declaredTag, replacement)
            }
            video.endCards?.firstOrNull()?.htmlContent.isNullOrEmpty().not() &&
                video.endCards?.firstOrNull()?.htmlContent != "" -> {
                // HTML content is inserted as is, without encoding.
                baseHtml.replace(
                    declaredTag,
                    video.endCards?.firstOrNull()?.htmlContent ?: ""
                )
            }
            else -> baseHtml
        }

        // Every occurrence of mraid.js is pointed at the bundled asset.
        val htmlContent = injectedHtml.replace(
            "mraid.js",
            "file:///android_asset/mraid.js"
        ).let { html ->
            if (video.videoCached.get()) {
                // Uses the trimmed, encoded first icon URL, or an empty string when there is none.
                html.replace(
                    "PRIVACY_IMG",
                    TextUtils.htmlEncode(video.privacyIcons?.firstOrNull()?.imageUrl?.trim() ?: "")
                )
            } else {
                html.replace("PRIVACY_IMG", ShowFullScreenVideo.privacyImageBase64)
            }
        }

        // The asset base URL lets relative references resolve to bundled files; a null web view
        // loads nothing.
        video.webView?.loadDataWithBaseURL(
            "file:///android_asset/",
            htmlContent,
            "text/html",
            "UTF-8",
            null
        )
    } catch (e: Throwable) {
        video.finish()
    }
}
