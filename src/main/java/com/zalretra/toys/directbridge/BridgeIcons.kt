/*
 * Placeholder stroke icons for the bridge screens: one plain shape each, drawn with strokeIcon.
 */
package com.zalretra.toys.directbridge

import com.zalretra.toys.core.strokeIcon

object BridgeIcons {
    val laptop = strokeIcon("laptop", "M4 6h16v10H4z")
    val tablet = strokeIcon("tablet", "M6 3h12v18H6z")
    val phone = strokeIcon("phone", "M8 3h8v18H8z")
    val nearby = strokeIcon("nearby", "M12 4a8 8 0 1 0 0 16a8 8 0 1 0 0-16z")
    val pencil = strokeIcon("pencil", "M5 19L19 5")
    val bell = strokeIcon("bell", "M12 4l7 14H5z")
    val eye = strokeIcon("eye", "M12 8a4 4 0 1 0 0 8a4 4 0 1 0 0-8z")
    val eyeOff = strokeIcon("eyeOff", "M5 5l14 14")
}
