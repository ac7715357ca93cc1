/*
 * Maps an index to the key lambda applied to that list element.
 */
package com.zalretra.toys.neuroreson

/** Key producer closing over the items list. */
class ItemKeyAt(private val key: Any?.() -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
