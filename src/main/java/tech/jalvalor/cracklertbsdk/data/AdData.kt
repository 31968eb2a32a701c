package tech.jalvalor.cracklertbsdk.data

import androidx.annotation.Keep

/** A loaded banner: its price (CPM), creative size in dp and lifetime in seconds. */
@Keep
data class AdData(val cpm: Double, val width: Int, val height: Int, val expiry: Int)
