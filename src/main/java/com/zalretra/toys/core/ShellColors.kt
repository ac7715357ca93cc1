package com.zalretra.toys.core

import androidx.compose.ui.graphics.Color

/**
 * Semantic color roles of the shell; [dark] marks the dark palette.
 */
data class ShellColors(
    val page: Color,
    val surface: Color,
    val surface2: Color,
    val ink: Color,
    val ink2: Color,
    val ink3: Color,
    val line: Color,
    val press: Color,
    val onInk: Color,
    val error: Color,
    val dark: Boolean,
)
