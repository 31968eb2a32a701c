/*
 * Lists consent tools, each tied to a fixed integer value.
 */
package com.adsdk.android.ads.gdpr

enum class GDPRTool(val value: Int) {
    MAX(0), GOOGLE_UMP(1);

    companion object
}
