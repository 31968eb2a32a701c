/*
 * Copies the given list into a new CopyOnWriteArrayList wrapped as a CopyOnWriteList.
 */
package app.ads

import java.util.concurrent.CopyOnWriteArrayList

fun <T> wrap(list: List<T>): CopyOnWriteList<T> {
    return CopyOnWriteList(CopyOnWriteArrayList(list))
}
