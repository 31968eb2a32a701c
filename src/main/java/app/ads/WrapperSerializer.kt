/*
 * Reads and writes AdSlotConfig as a structure with one optional element, "a", whose value goes
 * through NullableSerializerWrapper(ObjectInfoSerializer). Decoding collects that value and a
 * one-bit presence mask and passes both to the AdSlotConfig constructor. Encoding opens the
 * structure, lets AdSlotConfig.write$Self emit the fields, and closes it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.FreqCap as AdSlotConfig
import tech.jalvalor.core_sdk.core.ObjectInfo

@OptIn(InternalSerializationApi::class)
object WrapperSerializer: GeneratedSerializer<AdSlotConfig> {
    /**
     * The count 1 must equal the number of addElement calls. true marks the element optional, so
     * input without it still decodes, leaving a null and the mask 0.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.f1", this, 1).apply {
        addElement("a", true)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(NullableSerializerWrapper(ObjectInfoSerializer))
    override fun deserialize(decoder: Decoder): AdSlotConfig {
        val composite = decoder.beginStructure(descriptor)
        var a: Any? = null
        // One bit per field that was read
        var mask: Int
        // A sequential decoder supplies every element in order, so element 0 is always read here
        // and the mask is 1.
        if (composite.decodeSequentially()) {
            a = composite.decodeSerializableElement(descriptor, 0, NullableSerializerWrapper(ObjectInfoSerializer), null)
            mask = 1
        } else {
            mask = 0
            var reading = true
            while (reading) {
                val index = composite.decodeElementIndex(descriptor)
                if (index != -1) {
                    if (index != 0) {
                        throw UnknownFieldException(index)
                    } else {
                        // Passing the earlier a as the old value means a repeated key is decoded
                        // with the value already read at hand.
                        a = composite.decodeSerializableElement(descriptor, 0, NullableSerializerWrapper(ObjectInfoSerializer), a)
                        mask = mask or 1
                    }
                } else {
                    reading = false
                }
            }
        }
        composite.endStructure(descriptor)
        return AdSlotConfig(mask, a as AdConfig<ObjectInfo>?, null)
    }
    override fun serialize(encoder: Encoder, value: AdSlotConfig) {
        val composite = encoder.beginStructure(descriptor)
        AdSlotConfig.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
