package app.ads

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Every list operation goes to backing. Its iterators walk a snapshot, so loops over it tolerate
 * concurrent writes.
 */
class CopyOnWriteList<E>(
    val backing: CopyOnWriteArrayList<E> = CopyOnWriteArrayList())
    : MutableList<E> by backing
