/*
 * One row of a tool's overflow menu: a label and what a tap does with the host.
 */
package com.zalretra.toys.core

import androidx.annotation.StringRes

data class ToolMenuItem(
    @StringRes val label: Int,
    val onClick: (ToolHost) -> Unit,
)
