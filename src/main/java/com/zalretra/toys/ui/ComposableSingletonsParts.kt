/*
 * Stores two reusable composable lambdas for shared screen parts: an empty row slot and a back
 * icon tinted with the current shell ink2 colour.
 */
package com.zalretra.toys.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.ShellIcons
import com.zalretra.toys.core.SmallIcon

object ComposableSingletonsPartsKt {
    /**
     * Draws nothing, giving a row slot with no content.
     */
    internal val emptyRow: @Composable RowScope.() -> Unit = {}

    internal val backIcon: @Composable () -> Unit = {
        SmallIcon(ShellIcons.Back, LocalShellColors.current.ink2, size = 22.dp)
    }
}
