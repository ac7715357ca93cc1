/*
 * Defines the shell's stroke icons once, each built by strokeIcon from a short name and SVG-style
 * path data, with some passing an extra numeric value.
 */
package com.zalretra.toys.core

/**
 * The stroke icons the shell draws itself.
 */
object ShellIcons {
    val Back = strokeIcon("back", "M15 5l-7 7 7 7")
    /**
     * Each v.01 segment is almost zero length, so the stroke shows as three stacked dots.
     */
    val More = strokeIcon("more", "M12 5v.01 M12 12v.01 M12 19v.01", 3f)
    val Settings = strokeIcon(
        "settings",
        "M12 9a3 3 0 1 0 0 6a3 3 0 1 0 0-6z M19.4 13.5l1.6 1.2-2 3.4-1.9-.7a7 7 0 0 1-2.1 1.2L14.7 21h-4l-.3-2.4a7 7 0 0 1-2.1-1.2l-1.9.7-2-3.4 1.6-1.2a7 7 0 0 1 0-3l-1.6-1.2 2-3.4 1.9.7a7 7 0 0 1 2.1-1.2L10.7 3h4l.3 2.4a7 7 0 0 1 2.1 1.2l1.9-.7 2 3.4-1.6 1.2a7 7 0 0 1 0 3z",
        1.8f,
    )
    val ChevronRight = strokeIcon("right", "m9 6 6 6-6 6")
    val ChevronDown = strokeIcon("down", "m6 9 6 6 6-6")
    /**
     * Two parts: a circle drawn as two arcs, then a vertical bar with a dot above it.
     */
    val Info = strokeIcon("info", "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M12 11v5 M12 8v.01")
    val Play = strokeIcon("play", "M8 5.5v13l10.5-6.5z", 2.2f)
    val Pause = strokeIcon("pause", "M8.5 5.5v13 M15.5 5.5v13", 2.6f)
    val Stop = strokeIcon("stop", "M7 7h10v10H7z", 2.2f)
    val Up = strokeIcon("up", "m6 15 6-6 6 6")
}
