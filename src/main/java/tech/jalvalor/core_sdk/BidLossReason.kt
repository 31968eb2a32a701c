package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * Why a bid lost, as passed to sendLossNotice.
 */
@Keep
enum class BidLossReason {
    LostToHigherBid
}
