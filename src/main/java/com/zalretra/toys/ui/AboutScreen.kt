/*
 * Builds the About page as a full-height column with a PageBar on top and a scrolling area below
 * it. The scrolling area holds an app identity panel, a tools group filled by ToyGrid, and a links
 * group. Two composition locals are read first: the shell environment supplies back navigation,
 * the optional version name and link opening, and the shell colors tint every icon and text. All
 * visible strings come from string resources.
 */
package com.zalretra.toys.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalretra.toys.R
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.Panel

/**
 * About: a short description of the app, the tools, and links. The
 * license row only shows the license name.
 */
@Composable
fun AboutScreen() {
    val env = LocalShell.current
    val colors = LocalShellColors.current
    // Read once so the same string is shown as the row's detail, passed to the click lambda and
    // used as a remember key.
    val sourceUrl = stringResource(R.string.source_url)

    Column(Modifier.fillMaxSize()) {
        PageBar(title = ComposableSingletonsAboutScreenKt.title, onBack = { env.nav.back() })

        // weight(1f) gives this column all the height left below PageBar, so the bar stays fixed
        // while only this part scrolls.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            Panel(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                Column(
                    Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // A null content description marks the icon as decorative, since the app
                        // name text beside it carries the meaning.
                        Icon(
                            AppIcons.Toolbox,
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            tint = colors.ink,
                        )
                        Column {
                            Text(
                                text = stringResource(R.string.app_name),
                                color = colors.ink,
                                fontSize = 21.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            // versionName is nullable. When it is null, the version line is left
                            // out and this column holds only the app name.
                            env.actions.versionName?.let {
                                Text(
                                    text = stringResource(R.string.about_version, it),
                                    color = colors.ink3,
                                    fontSize = 13.sp,
                                )
                            }
                        }
                    }
                    Text(
                        text = stringResource(R.string.about_description),
                        color = colors.ink2,
                        fontSize = 14.sp,
                        lineHeight = 21.sp,
                    )
                }
            }

            GroupTitle(stringResource(R.string.about_tools))
            SettingsGroup(content = ComposableSingletonsAboutScreenKt.toolRows)

            GroupTitle(stringResource(R.string.about_links))
            SettingsGroup {
                val sourceTitle = stringResource(R.string.about_source)
                SettingRow(
                    title = sourceTitle,
                    subtitle = sourceUrl,
                    trailing = { Icon(AppIcons.External, contentDescription = null) },
                    onClick = remember(env, sourceUrl) { { env.actions.openLink(sourceUrl) } },
                )
                RowDivider()
                // Unlike the source row, this row passes a value and no onClick or trailing icon.
                SettingRow(title = stringResource(R.string.about_license), value = stringResource(R.string.license_name))
            }

            // Adds 24dp plus the navigation bar inset at the end of the scroll content, so the
            // last group can scroll clear of the system navigation bar.
            Spacer(Modifier.windowInsetsPadding(WindowInsets.navigationBars).height(24.dp))
        }
    }
}
