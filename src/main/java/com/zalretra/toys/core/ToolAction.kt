/*
 * An action that a tool offers for its current status: the id passed to Tool.perform, a label,
 * an optional icon and how strongly Home draws it.
 */
package com.zalretra.toys.core

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class ToolAction(
    val id: String,
    @StringRes val label: Int,
    val icon: ImageVector? = null,
    val emphasis: Emphasis = Emphasis.PRIMARY,
) {
    enum class Emphasis { PRIMARY, SECONDARY }
}
