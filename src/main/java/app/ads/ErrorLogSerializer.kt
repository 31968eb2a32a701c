/*
 * Reads and writes ErrorLog, the entry type that ErrorLogger buffers, for kotlinx.serialization as
 * a structure of eleven string elements. The order of the addElement calls fixes each field's
 * index. childSerializers, the decode branches, the mask bits and the constructor's argument order
 * all depend on that index, so adding or moving a field means updating all of them. Encoding is
 * delegated to ErrorLog.write$Self.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ErrorLog

@OptIn(InternalSerializationApi::class)
object ErrorLogSerializer : GeneratedSerializer<ErrorLog> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i4", this, 11).apply {
            // The false flag marks every element as required, unlike the optional elements of
            // RequestData.
            addElement("errorMsg", false)
            addElement("errorCode", false)
            addElement("adId", false)
            addElement("version", false)
            addElement("type", false)
            addElement("isGetDataPresent", false)
            addElement("userId", false)
            addElement("requestBody", false)
            addElement("requestHeaders", false)
            addElement("requestParams", false)
            addElement("requestEndpoint", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One String serializer instance fills all eleven positions, one per index.
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer,
        )
    }

    override fun deserialize(decoder: Decoder): ErrorLog {
        val input = decoder.beginStructure(descriptor)
        // Bit i of seenMask is set once element i has been read.
        var seenMask = 0
        var errorMsg: String? = null
        var errorCode: String? = null
        var adId: String? = null
        var version: String? = null
        var type: String? = null
        var isGetDataPresent: String? = null
        var userId: String? = null
        var requestBody: String? = null
        var requestHeaders: String? = null
        var requestParams: String? = null
        var requestEndpoint: String? = null
        // In sequential mode all eleven fields are read in index order, and the mask gets every
        // bit set: 2047 is 2^11 - 1.
        if (input.decodeSequentially()) {
            errorMsg = input.decodeStringElement(descriptor, 0)
            errorCode = input.decodeStringElement(descriptor, 1)
            adId = input.decodeStringElement(descriptor, 2)
            version = input.decodeStringElement(descriptor, 3)
            type = input.decodeStringElement(descriptor, 4)
            isGetDataPresent = input.decodeStringElement(descriptor, 5)
            userId = input.decodeStringElement(descriptor, 6)
            requestBody = input.decodeStringElement(descriptor, 7)
            requestHeaders = input.decodeStringElement(descriptor, 8)
            requestParams = input.decodeStringElement(descriptor, 9)
            requestEndpoint = input.decodeStringElement(descriptor, 10)
            seenMask = 2047
        } else {
            // Otherwise each decoded index sets bit 1 shl index, and fields that never arrive stay
            // null. For example, reading only errorMsg and type gives a mask of 1 or 16 = 17.
            var reading = true
            while (reading) {
                // A result of -1 ends the loop, and any index above 10 throws
                // UnknownFieldException.
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> reading = false
                    0 -> {
                        errorMsg = input.decodeStringElement(descriptor, 0)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        errorCode = input.decodeStringElement(descriptor, 1)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        adId = input.decodeStringElement(descriptor, 2)
                        seenMask = seenMask or 4
                    }
                    3 -> {
                        version = input.decodeStringElement(descriptor, 3)
                        seenMask = seenMask or 8
                    }
                    4 -> {
                        type = input.decodeStringElement(descriptor, 4)
                        seenMask = seenMask or 16
                    }
                    5 -> {
                        isGetDataPresent = input.decodeStringElement(descriptor, 5)
                        seenMask = seenMask or 32
                    }
                    6 -> {
                        userId = input.decodeStringElement(descriptor, 6)
                        seenMask = seenMask or 64
                    }
                    7 -> {
                        requestBody = input.decodeStringElement(descriptor, 7)
                        seenMask = seenMask or 128
                    }
                    8 -> {
                        requestHeaders = input.decodeStringElement(descriptor, 8)
                        seenMask = seenMask or 256
                    }
                    9 -> {
                        requestParams = input.decodeStringElement(descriptor, 9)
                        seenMask = seenMask or 512
                    }
                    10 -> {
                        requestEndpoint = input.decodeStringElement(descriptor, 10)
                        seenMask = seenMask or 1024
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure is called after the last element so the decoder can close the structure.
        input.endStructure(descriptor)
        // The fields follow the mask in descriptor order, and the mask tells ErrorLog which of
        // them were present in the input.
        return ErrorLog(
            seenMask, errorMsg, errorCode, adId, version, type, isGetDataPresent,
            userId, requestBody, requestHeaders, requestParams, requestEndpoint, null,
        )
    }

    /**
     * encodeStructure opens the structure, lets ErrorLog.write$Self write the fields, and then
     * closes it.
     */
    override fun serialize(encoder: Encoder, `value`: ErrorLog) = encoder.encodeStructure(descriptor) {
        ErrorLog.`write$Self`(`value`, this, descriptor)
    }
}
