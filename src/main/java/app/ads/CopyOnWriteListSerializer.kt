/*
 * Serializes CopyOnWriteList as a plain list by delegating to a ListSerializer built from the
 * element serializer.
 */
package app.ads

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class CopyOnWriteListSerializer<T>(elementSerializer: KSerializer<T>) :
    KSerializer<CopyOnWriteList<T>> {
    private val listSerializer = ListSerializer(elementSerializer)
    /**
     * Reusing the list descriptor gives this type the same wire form as an ordinary array.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): CopyOnWriteList<T> {
        val data = listSerializer.deserialize(decoder)
        // The decoded elements are copied into a new CopyOnWriteArrayList before wrapping.
        return CopyOnWriteList(CopyOnWriteArrayList(data))
    }

    override fun serialize(encoder: Encoder, value: CopyOnWriteList<T>) {
        listSerializer.serialize(encoder, value.backing)
    }
}
