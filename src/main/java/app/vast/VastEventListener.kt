package app.vast

import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/** The interstitial's name for the video player's listener. */
typealias VastEventListener = ShowFullScreenVideo.AdListener

/** The rewarded ad's name for the video player's listener. */
typealias AdEventListener = ShowFullScreenVideo.AdListener
