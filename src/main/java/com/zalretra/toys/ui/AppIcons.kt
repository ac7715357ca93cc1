/*
 * Defines a fixed set of vector icons, each built once, when the object is first used, by passing
 * a name and SVG path strings to strokeIcon. Each path string holds several subpaths separated by
 * spaces. Some entries pass an explicit stroke width and others leave it to strokeIcon's default.
 */
package com.zalretra.toys.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.zalretra.toys.core.strokeIcon

// App-specific stroked glyphs built from SVG path data. The optional third argument of
// `strokeIcon(...)` is the stroke width.

object AppIcons {
    // The toolbox glyph: handle, case body, lid line and latch.
    val Toolbox: ImageVector =
        strokeIcon("toolbox",
            "M9 8V7a2 2 0 0 1 2-2h2a2 2 0 0 1 2 2v1 M5 8h14a2 2 0 0 1 2 2v8a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2v-8a2 2 0 0 1 2-2z M3 13h18 M11 12h2v2h-2z",
            1.9f,
        )

    /**
     * This entry passes no stroke width, so strokeIcon's default applies.
     */
    val Moon: ImageVector = strokeIcon("moon",
        "M20 14.5A8 8 0 1 1 9.5 4a6.5 6.5 0 0 0 10.5 10.5z",
    )

    /**
     * The path draws a full circle, an equator line and a lens-shaped meridian.
     */
    val Globe: ImageVector = strokeIcon("globe",
        "M12 3a9 9 0 1 0 0 18a9 9 0 1 0 0-18z M3 12h18 M12 3c2.5 2.5 3.8 5.5 3.8 9s-1.3 6.5-3.8 9c-2.5-2.5-3.8-5.5-3.8-9S9.5 5.5 12 3z",
        1.8f,
    )

    /**
     * This entry passes no stroke width, so strokeIcon's default applies.
     */
    val Bell: ImageVector = strokeIcon("bell",
        "M6 16v-5a6 6 0 0 1 12 0v5l1.5 2h-15z M10 21h4",
    )

    val External: ImageVector = strokeIcon("external",
        "M14 4h6v6 M20 4l-9 9 M18 14v4a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V8a2 2 0 0 1 2-2h4",
        1.9f,
    )
}
