package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.ErrorLogSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One failure log entry as the logger endpoint takes it (serial name "i4"; app.ads.ErrorLogSerializer
 * reads and writes it, app.ads.ErrorLogger builds it).
 */
@Keep
@Serializable(with = ErrorLogSerializer::class)
data class ErrorLog(
    val errorMsg: String = "",
    val errorCode: String = "",
    val adId: String = "",
    val version: String = "",
    val type: String = "",
    val isGetDataPresent: String = "",
    val userId: String = "",
    val requestBody: String = "",
    val requestHeaders: String = "",
    val requestParams: String = "",
    val requestEndpoint: String = ""
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int,
        errorMsg: String?,
        errorCode: String?,
        adId: String?,
        version: String?,
        type: String?,
        isGetDataPresent: String?,
        userId: String?,
        requestBody: String?,
        requestHeaders: String?,
        requestParams: String?,
        requestEndpoint: String?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && errorMsg != null) errorMsg else "",
        if ((seen0 and 0x2) != 0 && errorCode != null) errorCode else "",
        if ((seen0 and 0x4) != 0 && adId != null) adId else "",
        if ((seen0 and 0x8) != 0 && version != null) version else "",
        if ((seen0 and 0x10) != 0 && type != null) type else "",
        if ((seen0 and 0x20) != 0 && isGetDataPresent != null) isGetDataPresent else "",
        if ((seen0 and 0x40) != 0 && userId != null) userId else "",
        if ((seen0 and 0x80) != 0 && requestBody != null) requestBody else "",
        if ((seen0 and 0x100) != 0 && requestHeaders != null) requestHeaders else "",
        if ((seen0 and 0x200) != 0 && requestParams != null) requestParams else "",
        if ((seen0 and 0x400) != 0 && requestEndpoint != null) requestEndpoint else ""
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: ErrorLog, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.errorMsg)
            output.encodeStringElement(serialDesc, 1, self.errorCode)
            output.encodeStringElement(serialDesc, 2, self.adId)
            output.encodeStringElement(serialDesc, 3, self.version)
            output.encodeStringElement(serialDesc, 4, self.type)
            output.encodeStringElement(serialDesc, 5, self.isGetDataPresent)
            output.encodeStringElement(serialDesc, 6, self.userId)
            output.encodeStringElement(serialDesc, 7, self.requestBody)
            output.encodeStringElement(serialDesc, 8, self.requestHeaders)
            output.encodeStringElement(serialDesc, 9, self.requestParams)
            output.encodeStringElement(serialDesc, 10, self.requestEndpoint)
        }
    }
}
