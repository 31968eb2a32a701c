package tg

import tech.jalvalor.cracklertbsdk.core.data.network.model.request.App

/**
 * What `CrackleRtbSdk.init` learns about the host for the bid requests: the app, the user's
 * IAB TCF consent string and the privacy regulation signals.
 */
object ReadyCallback {
    @JvmField
    val user = User()

    @JvmField
    var app: App? = null

    @JvmField
    val regulation = Regulation()

    class User {
        @Volatile
        var consent = ""
    }

    class Regulation {
        @Volatile
        var gdpr = 0

        @Volatile
        var gpp = ""

        @Volatile
        var usPrivacy = ""
    }
}
