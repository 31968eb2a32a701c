/*
 * Serializes a BidQueue as a plain list of Long values. Writing copies the queue into a list, and
 * reading wraps the decoded list in a new ConcurrentLinkedQueue.
 */
package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.concurrent.ConcurrentLinkedQueue

class BidQueueSerializer(elementSerializer: KSerializer<Long>) : KSerializer<BidQueue> {
    val listSerializer = ListSerializer(elementSerializer)
    /**
     * Sharing the list descriptor makes a BidQueue look like an ordinary list to any format.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): BidQueue {
        val list = listSerializer.deserialize(decoder)
        return BidQueue(ConcurrentLinkedQueue(list))
    }

    override fun serialize(encoder: Encoder, value: BidQueue) {
        listSerializer.serialize(encoder, value.queue.toList())
    }
}
