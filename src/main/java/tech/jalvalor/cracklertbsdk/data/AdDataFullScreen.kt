package tech.jalvalor.cracklertbsdk.data

import androidx.annotation.Keep

/** A loaded full-screen ad: its price (CPM) and currency. */
@Keep
data class AdDataFullScreen(val cpm: Double, val cur: String)
