/*
 * One moment of a tool's run as the shell shows it: the run state, a line of text and an optional
 * progress fraction from 0 to 1.
 */
package com.zalretra.toys.core

data class ToolStatus(
    val state: RunState,
    val line: String,
    val progress: Float? = null,
) {
    /** Starting, running or paused. */
    val active: Boolean get() = state.active
}
