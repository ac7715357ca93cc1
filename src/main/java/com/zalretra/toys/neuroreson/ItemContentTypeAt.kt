/*
 * Maps an index to its element's content type.
 */
package com.zalretra.toys.neuroreson

/**
 * Content type producer closing over the items list.
 */
class ItemContentTypeAt(
    private val contentType: Any?.() -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Out-of-range indexes throw from the list lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
