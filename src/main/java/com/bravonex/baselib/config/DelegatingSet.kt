/*
 * Implements MutableSet by forwarding every operation to the wrapped set, which by default is a
 * new mutableSetOf, a LinkedHashSet that keeps insertion order. A set passed in is stored as it
 * is, not copied, so changes made through either reference show in both. That set's own iteration
 * order and duplicate rules then apply.
 */
package com.bravonex.baselib.config

class DelegatingSet<T>(
    private val lhm: MutableSet<T> = mutableSetOf(),
) : MutableSet<T> {
    override val size: Int
        get() = lhm.size

    override fun add(element: T): Boolean {
        return lhm.add(element)
    }

    override fun addAll(elements: Collection<T>): Boolean {
        return lhm.addAll(elements)
    }

    override fun clear() {
        return lhm.clear()
    }

    override fun contains(element: T): Boolean {
        return lhm.contains(element)
    }

    override fun containsAll(elements: Collection<T>): Boolean {
        return lhm.containsAll(elements)
    }

    override fun isEmpty(): Boolean {
        return lhm.isEmpty()
    }

    override fun iterator(): MutableIterator<T> {
        return lhm.iterator()
    }

    override fun remove(element: T): Boolean {
        return lhm.remove(element)
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        return lhm.removeAll(elements)
    }

    override fun retainAll(elements: Collection<T>): Boolean {
        return lhm.retainAll(elements)
    }
}
