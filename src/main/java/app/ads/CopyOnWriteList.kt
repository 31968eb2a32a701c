package app.ads

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.Serializable

/**
 * Every list operation goes to backing. Its iterators walk a snapshot, so loops over it tolerate
 * concurrent writes. It is written as a plain list (CopyOnWriteListSerializer).
 */
@Serializable(with = CopyOnWriteListSerializer::class)
class CopyOnWriteList<E>(
    val backing: CopyOnWriteArrayList<E> = CopyOnWriteArrayList())
    : MutableList<E> by backing {
    /** The backing list under the names its readers use. */
    val items: CopyOnWriteArrayList<E> get() = backing
    val b: CopyOnWriteArrayList<E> get() = backing
    val queue: CopyOnWriteArrayList<E> get() = backing
}
