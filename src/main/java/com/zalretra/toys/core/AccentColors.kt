package com.zalretra.toys.core

import androidx.compose.ui.graphics.Color

/**
 * A colour set for a single accent: a gradient, a solid colour with its
 * content colour, and a tint with its content colour.
 */
data class AccentColors(
    val gradient: List<Color>,
    val solid: Color,
    val onSolid: Color,
    val tint: Color,
    val onTint: Color,
)
