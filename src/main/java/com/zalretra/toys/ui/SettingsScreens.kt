/*
 * Two settings screens built with Compose. Both read settings, actions and navigation from
 * LocalShell, write changes back through the settings update calls, and return with
 * env.nav.back(). SettingsScreen is a fixed bar above a scrolling list of grouped rows. Some rows
 * change a setting in place; others push a Route or hand off to an action. HomeOrderScreen works
 * out the home order from every tool id plus the saved order, and each move button saves a whole
 * new list built from that order.
 */
package com.zalretra.toys.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalretra.toys.HomeLayout
import com.zalretra.toys.R
import com.zalretra.toys.Route
import com.zalretra.toys.Tools
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.ShellIcons
import com.zalretra.toys.core.ThemeMode

/** 设置：外观、语言、首页、工具、通知与关于。 */
@Composable
fun SettingsScreen() {
    // Settings, actions and nav all come from the shell environment that LocalShell provides, so
    // this screen must be composed beneath that provider.
    val env = LocalShell.current
    val settings = env.settings
    val actions = env.actions

    Column(Modifier.fillMaxSize()) {
        PageBar(title = ComposableSingletonsSettingsScreensKt.settingsTitle, onBack = { env.nav.back() })
        // weight(1f) gives the scrolling column all the height left under PageBar, so the bar
        // stays fixed while the groups scroll.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            GroupTitle(stringResource(R.string.settings_group_display))
            SettingsGroup {
                SettingRow(
                    title = stringResource(R.string.settings_theme),
                    lead = ComposableSingletonsSettingsScreensKt.moonIcon,
                )
                // Each pair ties a ThemeMode to its localized label. Segmented is given
                // settings.themeMode as the current choice and calls settings.updateTheme directly
                // on a pick.
                val themeOptions = listOf(
                    ThemeMode.SYSTEM to stringResource(R.string.theme_system),
                    ThemeMode.LIGHT to stringResource(R.string.theme_light),
                    ThemeMode.DARK to stringResource(R.string.theme_dark),
                )
                Segmented(
                    options = themeOptions,
                    selected = settings.themeMode,
                    onSelect = settings::updateTheme,
                )
                // 仅在可选应用语言时显示语言设置行
                if (actions.canPickLanguage) {
                    // The divider is added only together with the language row, so the display
                    // group has no trailing divider when language picking is not offered.
                    RowDivider()
                    // 点行进系统语言设置；右侧显示当前语言
                    val locale = LocalConfiguration.current.locales[0]
                    // The first configured locale is named in its own language, and its first
                    // letter is title-cased with that same locale; for a French locale, "français"
                    // becomes "Français".
                    val endLabel = locale.getDisplayLanguage(locale)
                        .replaceFirstChar { it.titlecase(locale) }
                    SettingRow(
                        title = stringResource(R.string.settings_language),
                        lead = ComposableSingletonsSettingsScreensKt.globeIcon,
                        value = endLabel,
                        chevron = true,
                        onClick = actions::openLanguageSettings,
                    )
                }
            }

            GroupTitle(stringResource(R.string.settings_group_home))
            SettingsGroup {
                // The row click and the switch update the same flag. The row passes the negated
                // current value, so a tap anywhere on the row toggles runningFirst.
                SettingRow(
                    title = stringResource(R.string.settings_running_first),
                    subtitle = stringResource(R.string.settings_running_first_desc),
                    onClick = { settings.updateRunningFirst(!settings.runningFirst) },
                    trailing = { ShellSwitch(settings.runningFirst, settings::updateRunningFirst) },
                )
                RowDivider()
                SettingRow(
                    title = stringResource(R.string.settings_order),
                    onClick = { env.nav.push(Route.HomeOrder) },
                    chevron = true,
                )
            }

            // 各工具自己的设置（有设置项的工具才出现；点进该工具的设置子页）。
            val toolsWithSettings = Tools.all.filter { it.hasSettings }
            // The title and group are skipped entirely when no tool has settings, so no empty
            // group is drawn.
            if (toolsWithSettings.isNotEmpty()) {
                GroupTitle(stringResource(R.string.settings_group_tools))
                SettingsGroup {
                    // A divider goes before every row except the first, so rows are only separated
                    // from each other.
                    toolsWithSettings.forEachIndexed { i, tool ->
                        if (i > 0) RowDivider()
                        SettingRow(
                            title = stringResource(tool.name),
                            lead = { ToolChip(tool, 32.dp) },
                            chevron = true,
                            onClick = { env.nav.push(Route.ToolSettings(tool.id)) },
                        )
                    }
                }
            }

            // 通知：点行进系统应用通知设置。
            GroupTitle(stringResource(R.string.settings_group_notifications))
            SettingsGroup {
                SettingRow(
                    title = stringResource(R.string.settings_notifications),
                    subtitle = stringResource(R.string.settings_notifications_desc),
                    onClick = actions::openNotificationSettings,
                    chevron = true,
                    lead = ComposableSingletonsSettingsScreensKt.bellIcon,
                )
            }

            GroupTitle(stringResource(R.string.settings_group_about))
            SettingsGroup {
                SettingRow(
                    title = stringResource(R.string.settings_about),
                    onClick = { env.nav.push(Route.About) },
                    chevron = true,
                    value = actions.versionName,
                )
            }

            // Trailing space at the end of the scroll content, combined with the navigation-bar
            // inset, so the last group is not flush with the system bar.
            Spacer(
                Modifier
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .height(24.dp),
            )
        }
    }
}

/** 首页排序与显示：上移/下移调顺序 + 开关隐藏。 */
@Composable
fun HomeOrderScreen() {
    val env = LocalShell.current
    val settings = env.settings
    val colors = LocalShellColors.current
    // Recomputed on every recomposition from all tool ids and the saved order, so the list follows
    // each updateOrder right away.
    val ordered = HomeLayout.ordered(Tools.all.map { it.id }, settings.order)

    Column(Modifier.fillMaxSize()) {
        PageBar(title = ComposableSingletonsSettingsScreensKt.homeOrderTitle, onBack = { env.nav.back() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Text(
                stringResource(R.string.order_note),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                color = colors.ink2,
                fontSize = 13.sp,
            )
            SettingsGroup(Modifier.padding(top = 8.dp)) {
                ordered.forEachIndexed { i, id ->
                    val tool = Tools.byId(id) ?: return@forEachIndexed
                    if (i > 0) RowDivider()
                    // settings.hidden holds ids kept off the home screen; a row is visible when
                    // its id is absent.
                    val visible = id !in settings.hidden
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 14.dp, end = 12.dp, top = 6.dp, bottom = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ToolChip(tool, 34.dp)
                        // weight(1f) lets the name take all free width and pushes the buttons and
                        // switch to the end of the row.
                        Column(Modifier.weight(1f).padding(start = 8.dp)) {
                            Text(
                                stringResource(tool.name),
                                color = colors.ink,
                                fontSize = 14.5.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                        // The up button passes the full ordered list, this id and a delta of -1,
                        // then saves the result as the new order. It is disabled at i == 0.
                        IconButton(
                            onClick = { settings.updateOrder(HomeLayout.move(ordered, id, -1)) },
                            enabled = i > 0,
                        ) {
                            // The tint follows the enabled condition. At the first position the
                            // icon falls back to ink3 at 40% alpha.
                            Icon(
                                ShellIcons.Up, stringResource(R.string.order_move_up), Modifier.size(20.dp),
                                tint = if (i > 0) colors.ink2 else colors.ink3.copy(alpha = 0.4f),
                            )
                        }
                        // Enabled only above lastIndex: with three ids, lastIndex is 2, so only
                        // the third row's down button is disabled.
                        IconButton(
                            onClick = { settings.updateOrder(HomeLayout.move(ordered, id, 1)) },
                            enabled = i < ordered.lastIndex,
                        ) {
                            Icon(
                                ShellIcons.ChevronDown, stringResource(R.string.order_move_down), Modifier.size(20.dp),
                                tint = if (i < ordered.lastIndex) colors.ink2 else colors.ink3.copy(alpha = 0.4f),
                            )
                        }
                        // Checked means visible, so the new state is negated before it is stored
                        // as the hidden flag. Switching on calls updateHidden(id, false).
                        ShellSwitch(
                            checked = visible,
                            onChange = { settings.updateHidden(id, !it) },
                        )
                    }
                }
            }
            Spacer(
                Modifier
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .height(24.dp),
            )
        }
    }
}
