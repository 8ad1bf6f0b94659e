package app.collections2

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Iterable list backed by a [CopyOnWriteArrayList], so items can be added or removed
 * while the list is being iterated.
 */
class SafeIterableList : Iterable<Any?> {

    private val items = CopyOnWriteArrayList<Any?>()

    fun add(i: Any?) = this.items.add(i)

    /**
     * Iterates a snapshot, so later changes go unseen, and the iterator's remove throws.
     */
    override fun iterator(): Iterator<Any?> = this.items.iterator()

    fun remove(i: Any?) = this.items.remove(i)
}
