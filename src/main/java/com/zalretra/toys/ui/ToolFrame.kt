/*
 * Builds the full-page screens that surround a tool: its main screen, its settings page and a
 * generic titled page. Each one stacks a PageBar over a Box weighted to take the height left below
 * it. On the main screen, the bar also holds a dropdown of the tool's menu actions and an optional
 * settings entry, which call back into the host. Back navigation goes to host::back or to the
 * callback passed in.
 */
package com.zalretra.toys.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zalretra.toys.R
import com.zalretra.toys.core.Tool
import com.zalretra.toys.core.ToolHost

/**
 * A tool screen: the tool's own [Tool.Screen] below a [PageBar] that shows the
 * tool's chip and name and, in its actions slot, the tool's menu.
 */
@Composable
fun ToolScreen(tool: Tool, host: ToolHost) {
    Column(Modifier.fillMaxSize()) {
        // The tool's chip and name lead the bar; the tool's menu sits in the actions slot.
        PageBar(
            title = {
                ToolChip(tool, size = 28.dp)
                Spacer(Modifier.width(10.dp))
                BarTitle(stringResource(tool.name), Modifier.weight(1f))
            },
            onBack = host::back,
        ) {
            // ToolMenu may draw nothing, leaving the actions slot empty.
            ToolMenu(tool, host)
        }
        // weight(1f) sizes this Box to the height the Column has left after measuring the bar, so
        // the tool's own Screen fills the rest of the page.
        Box(Modifier.weight(1f).fillMaxSize()) { tool.Screen(host) }
    }
}

/** The tool's page-bar menu: its menu items plus, if the tool has settings, a
 *  "Settings" entry that opens the settings page. Rendered only if the tool
 *  declares menu items or settings — otherwise it'd be a button with nothing behind it. */
@Composable
private fun ToolMenu(tool: Tool, host: ToolHost) {
    // The actions list is read again on every recomposition, so the menu shows whatever the tool
    // returns at that time.
    val actions = tool.menu()
    val hasSettings = tool.hasSettings
    if (actions.isEmpty() && !hasSettings) return
    // The open flag is kept only in this composition, and the menu starts closed each time it
    // enters.
    var menuOpen by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { menuOpen = true }) { Icon(Icons.Default.MoreVert, null) }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // Each action closes the menu before it runs, so the menu is already dismissed if the
            // action navigates elsewhere.
            actions.forEach { action ->
                DropdownMenuItem(text = { Text(stringResource(action.label)) }, onClick = {
                    menuOpen = false
                    action.onClick(host)
                })
            }
            // The settings entry always comes after the tool's own actions.
            if (hasSettings) {
                DropdownMenuItem(text = { Text(stringResource(R.string.tool_settings_title, stringResource(tool.name))) }, onClick = {
                    menuOpen = false
                    host.openSettings()
                })
            }
        }
    }
}

/** The tool's settings as a full page — its title in the page bar, the tool's
 *  settings body below. */
@Composable
fun ToolSettingsScreen(tool: Tool, host: ToolHost) {
    Column(Modifier.fillMaxSize()) {
        PageBar(
            title = {
                BarTitle(stringResource(R.string.tool_settings_title, stringResource(tool.name)))
            },
            onBack = host::back,
        )
        Box(Modifier.weight(1f).fillMaxSize()) { tool.Settings(host) }
    }
}

/** A full page: a [PageBar] with [title] and [onBack] over [content]. */
@Composable
fun ToolPageScreen(title: Int, onBack: () -> Unit, content: (@Composable () -> Unit)?) {
    Column(Modifier.fillMaxSize()) {
        // title is a string resource id, resolved here.
        PageBar(title = { BarTitle(stringResource(title)) }, onBack = onBack)
        // With null content, an empty Box still fills the page below the bar.
        Box(Modifier.weight(1f).fillMaxSize()) { content?.invoke() }
    }
}
