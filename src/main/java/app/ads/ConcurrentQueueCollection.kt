/*
 * Exposes a ConcurrentLinkedQueue through the MutableCollection interface, forwarding every call
 * to the public backing queue so threads can add, remove and iterate at once.
 */
package app.ads

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * E is bound to Any because the queue rejects null elements.
 */
class ConcurrentQueueCollection<E : Any>(val backing: ConcurrentLinkedQueue<E>) :
    MutableCollection<E> {

    constructor() : this(ConcurrentLinkedQueue())

    /** The backing queue under the name its readers use. */
    val queue: ConcurrentLinkedQueue<E> get() = backing

    /**
     * The queue counts its nodes on each call, so size costs linear time and may be stale under
     * concurrent changes.
     */
    override val size: Int
        get() = backing.size

    override fun add(element: E): Boolean = backing.add(element)

    override fun addAll(elements: Collection<E>): Boolean = backing.addAll(elements)

    override fun clear() = backing.clear()

    override fun contains(elements: E) = backing.contains(elements)

    override fun containsAll(elements: Collection<E>) = backing.containsAll(elements)

    override fun isEmpty() = backing.isEmpty()

    override fun iterator() = backing.iterator()

    override fun remove(elements: E) = backing.remove(elements)

    override fun removeAll(elements: Collection<E>) = backing.removeAll(elements)

    override fun retainAll(elements: Collection<E>) = backing.retainAll(elements)
}
