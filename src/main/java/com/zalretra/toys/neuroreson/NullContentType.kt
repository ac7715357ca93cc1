/*
 * Singleton function that maps any item, including null, to null.
 */
package com.zalretra.toys.neuroreson

/**
 * Default content type for lazy items: every item yields null.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
