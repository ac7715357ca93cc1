/*
 * Defines the light and dark shell palettes and a theme composable. The composable exposes the
 * chosen palette through LocalShellColors and maps it onto a Material 3 color scheme, so Material
 * components and shell code read the same colors. Callers pass dark explicitly; this code never
 * reads the system setting.
 */
package com.zalretra.toys.core

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * press has low alpha (0x0D of 0xFF), so it tints whatever lies beneath rather than hiding it.
 */
val LightShellColors = ShellColors(
    page = Color(0xFFF3F4F6),
    surface = Color(0xFFFFFFFF),
    surface2 = Color(0xFFEEF0F3),
    ink = Color(0xFF15191C),
    ink2 = Color(0xFF4F5964),
    ink3 = Color(0xFF808A95),
    line = Color(0xFFE6E9ED),
    press = Color(0x0D0F1923),
    onInk = Color(0xFFFFFFFF),
    error = Color(0xFFD9452B),
    dark = false,
)

val DarkShellColors = ShellColors(
    page = Color(0xFF0F1114),
    surface = Color(0xFF1A1D22),
    surface2 = Color(0xFF23272D),
    ink = Color(0xFFECEFF2),
    ink2 = Color(0xFFAAB3BC),
    ink3 = Color(0xFF7F8A94),
    line = Color(0xFF2A2E35),
    press = Color(0x0FFFFFFF),
    onInk = Color(0xFF15191C),
    error = Color(0xFFFF8A73),
    dark = true,
)

/**
 * A static local does not track reads, so a new value recomposes the whole provided subtree; code
 * outside any ShellTheme gets the light palette.
 */
val LocalShellColors: ProvidableCompositionLocal<ShellColors> = staticCompositionLocalOf { LightShellColors }

// Typography stays the Material 3 default.

@Composable
fun ShellTheme(dark: Boolean, content: @Composable () -> Unit) {
    val colors = if (dark) DarkShellColors else LightShellColors
    // Starts from Material's default scheme for the mode and overrides only the listed roles;
    // other roles keep Material defaults. Primary is ink with onInk text, so filled controls are
    // near-black in light mode and near-white in dark mode.
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        background = colors.page,
        onBackground = colors.ink,
        surface = colors.surface,
        onSurface = colors.ink,
        surfaceContainer = colors.surface,
        surfaceContainerHigh = colors.surface,
        surfaceContainerHighest = colors.surface2,
        surfaceContainerLow = colors.surface,
        surfaceContainerLowest = colors.surface,
        outline = colors.ink3,
        outlineVariant = colors.line,
        onSurfaceVariant = colors.ink2,
        primary = colors.ink,
        onPrimary = colors.onInk,
        error = colors.error,
    )
    // The provider wraps MaterialTheme, so content sees both the shell palette and the matching
    // Material scheme.
    CompositionLocalProvider(LocalShellColors provides colors) {
        MaterialTheme(
            colorScheme = scheme,
            content = content,
        )
    }
}
