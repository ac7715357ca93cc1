/*
 * Stores fixed composable content for the about screen as reusable lambdas: the bar title, a row
 * for each tool with a 32 dp chip, and a lead icon showing the external symbol.
 */
package com.zalretra.toys.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalretra.toys.R
import com.zalretra.toys.Tools

object ComposableSingletonsAboutScreenKt {
    internal val title: @Composable RowScope.() -> Unit = {
        BarTitle(stringResource(R.string.about_title))
    }

    // One row per tool, separated by dividers
    internal val toolRows: @Composable ColumnScope.() -> Unit = {
        Tools.all.forEachIndexed { index, tool ->
            if (index > 0) RowDivider()
            // Dividers are drawn only when index > 0, so three tools give two dividers and an
            // empty list draws nothing.
            SettingRow(
                title = stringResource(tool.name),
                lead = { ToolChip(tool, size = 32.dp) },
            )
        }
    }

    internal val externalIcon: @Composable () -> Unit = {
        LeadIcon(AppIcons.External)
    }
}
