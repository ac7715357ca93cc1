/*
 * Groups an id, a label, an optional detail and an action id for one quick-start entry.
 */
package com.zalretra.toys.core

data class QuickStart(
    val id: String,
    val label: String,
    val detail: String?,
    val actionId: String,
)
