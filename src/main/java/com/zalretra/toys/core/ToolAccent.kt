/*
 * Holds a tool's accent colors per theme, picked by the dark flag.
 */
package com.zalretra.toys.core

/** Per-tool accent in both themes. */
data class ToolAccent(
    val light: AccentColors,
    val dark: AccentColors,
) {
    fun of(dark: Boolean): AccentColors = if (dark) this.dark else light
}
