/*
 * Defines the accent colours as fully opaque ARGB Compose Color constants, read through this
 * object.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.ui.graphics.Color

/**
 * The app's accent palette: an aqua accent, the content colour drawn on top of it, and a
 * light starlight tone.
 */
internal object NeuroColors {
    val Aqua = Color(0xFF74D7C7)
    val OnAqua = Color(0xFF0B1A19)
    val Starlight = Color(0xFFEEF3F8)
}
