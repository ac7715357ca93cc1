/*
 * Builds the bridge's color palette from the shell colors and the tool's accent, then hands it to
 * composables through a composition local. bridgeColors fills the shared fields from the shell and
 * accent, then sets the off-glyph and error colors to fixed dark or light values chosen by
 * shell.dark. BridgeTheme builds the palette from the current shell colors and provides it to its
 * content.
 */
package com.zalretra.toys.directbridge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.zalretra.toys.core.LightShellColors
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.ShellColors

data class BridgeColors(
    val b1: Color, val b2: Color, val b3: Color,
    val tint: Color, val onTint: Color,
    val card: Color, val text: Color, val sub: Color,
    val divider: Color, val segment: Color,
    val disabled: Color, val onDisabled: Color,
    val glyphOff: Color, val noteBg: Color,
    val errBg: Color, val errIcon: Color, val errTitle: Color, val errBody: Color, val errAction: Color,
)

/**
 * Readers outside any BridgeTheme get the light palette.
 */
val LocalBridgeColors = staticCompositionLocalOf<BridgeColors> { bridgeColors(LightShellColors) }

fun bridgeColors(shell: ShellColors): BridgeColors {
    // b1 and b3 read the gradient's first and third entries, so the accent gradient must hold at
    // least three colors.
    val accent = DirectBridgeTool.accent.of(shell.dark)
    // The Unspecified fields here are placeholders that both branches below overwrite.
    val base = BridgeColors(
        b1 = accent.gradient[0], b2 = accent.solid, b3 = accent.gradient[2],
        tint = accent.tint, onTint = accent.onTint,
        card = shell.surface, text = shell.ink, sub = shell.ink2,
        divider = shell.line, segment = shell.surface2,
        disabled = shell.line, onDisabled = shell.ink3,
        glyphOff = Color.Unspecified, noteBg = shell.surface2,
        errBg = Color.Unspecified, errIcon = Color.Unspecified,
        errTitle = Color.Unspecified, errBody = Color.Unspecified, errAction = Color.Unspecified,
    )
    return if (shell.dark) {
        base.copy(
            glyphOff = Color(0xFF3A3E46), errBg = Color(0xFF3A1F1A),
            errIcon = Color(0xFFFF8A73), errTitle = Color(0xFFFFB4A6),
            errBody = Color(0xFFF2C4BA), errAction = Color(0xFFFF8A73),
        )
    } else {
        base.copy(
            glyphOff = Color(0xFFC9CDD5), errBg = Color(0xFFFFF1EE),
            errIcon = Color(0xFFD9452B), errTitle = Color(0xFF7A1F10),
            errBody = Color(0xFF8A3B2D), errAction = Color(0xFFC2381F),
        )
    }
}

@Composable
fun BridgeTheme(content: @Composable () -> Unit) {
    val shell = LocalShellColors.current
    // Keyed on shell, so the palette is rebuilt only when the shell colors change.
    val colors = remember(shell) { bridgeColors(shell) }
    CompositionLocalProvider(LocalBridgeColors provides colors, content = content)
}
