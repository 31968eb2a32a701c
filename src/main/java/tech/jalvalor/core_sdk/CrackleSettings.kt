package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * Publisher-facing targeting settings.
 */
object CrackleSettings {

    // ── Compliance ──────────────────────────────────────────────────────────────

    /**
     * Whether the user has given GDPR consent; `null` if not set.
     */
    @JvmField
    var gdprConsent: Boolean? = null

    /**
     * The user's GDPR consent string; `null` if not set.
     */
    @JvmField
    var gdprConsentString: String? = null

    /**
     * The user's do-not-track status; `null` if not set.
     */
    @JvmField
    var doNotTrackStatus: Boolean? = null

    // ── Demographics ────────────────────────────────────────────────────────────

    /**
     * The age of the user; `null` if not set.
     */
    @JvmField
    var age: Int? = null

    /**
     * The gender of the user; `null` if not set.
     */
    @JvmField
    var gender: Gender? = null

    // ── Ad Experience ────────────────────────────────────────────────────────────

    /**
     * Whether video ads should start muted; `null` if not set.
     */
    @JvmField
    var videoMuted: Boolean? = null

    /**
     * Getters return null until a value has been set.
     */
    @Keep
    fun getAge(): Int? {
        return age
    }

    @Keep
    fun getDoNotTrackStatus(): Boolean? {
        return doNotTrackStatus
    }

    @Keep
    fun getGdprConsent(): Boolean? {
        return gdprConsent
    }

    @Keep
    fun getGdprConsentString(): String? {
        return gdprConsentString
    }

    @Keep
    fun getGender(): Gender? {
        return gender
    }

    @Keep
    fun isVideoMuted(): Boolean? {
        return videoMuted
    }

    @Keep
    fun setAge(age: Int) {
        this.age = age
    }

    @Keep
    fun setDoNotTrackStatus(status: Boolean) {
        doNotTrackStatus = status
    }

    @Keep
    fun setGdprConsent(consent: Boolean) {
        gdprConsent = consent
    }

    @Keep
    fun setGdprConsentString(consentString: String) {
        gdprConsentString = consentString
    }

    @Keep
    fun setGender(gender: Gender) {
        this.gender = gender
    }

    @Keep
    fun setMuteVideo(muted: Boolean) {
        videoMuted = muted
    }

    @Keep
    enum class Gender {
        MALE,
        FEMALE,
        OTHER,
        UNKNOWN
    }
}
