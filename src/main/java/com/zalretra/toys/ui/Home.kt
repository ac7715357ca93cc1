/*
 * Builds the home screen: it collects every tool's live status, derives which tools are running,
 * and renders a top bar, a heading, running cards, a two-column grid of tools and a quick-start
 * list. HomeScreen gathers this data once and passes the statuses and the dark flag down, so the
 * cards do not collect anything themselves. Card taps go to env.nav.showTool, while action chips
 * and quick-start rows call env.actions.run with the tool and an action id. The quick starts are
 * cached and rebuilt only when a tool's state, the tool order or a start tick changes.
 */
package com.zalretra.toys.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalretra.toys.HomeLayout
import com.zalretra.toys.R
import com.zalretra.toys.Route
import com.zalretra.toys.Tools
import com.zalretra.toys.core.AccentColors
import com.zalretra.toys.core.FoldColumn
import com.zalretra.toys.core.Motion
import com.zalretra.toys.core.Panel
import com.zalretra.toys.core.QuickStart
import com.zalretra.toys.core.RunState
import com.zalretra.toys.core.ShellIcons
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.SmallIcon
import com.zalretra.toys.core.Tool
import com.zalretra.toys.core.ToolAction
import com.zalretra.toys.core.ToolStatus

// ==================== HOME ====================

// Collects a tool's live status; null until the first value arrives.
@Composable
private fun rememberToolStatus(tool: Tool): ToolStatus? {
    val context = LocalContext.current
    /**
     * remember(tool) keeps one flow per tool instead of asking for a new one on every
     * recomposition. collectAsStateWithLifecycle collects only while the lifecycle is at least
     * STARTED. Until the first value arrives the result is null, so callers must treat null as
     * "not known yet".
     */
    val status by remember(tool) { tool.status(context) }
        .collectAsStateWithLifecycle(initialValue = null)
    return status
}

@Composable
fun HomeScreen() {
    // Shell environment that supplies the settings, the navigation and the action runner used
    // below.
    val env = LocalShell.current
    val context = LocalContext.current
    val dark = LocalShellColors.current.dark

    // rememberToolStatus is called in a loop, and Compose matches remembered state by call
    // position, so Tools.all must keep the same order between recompositions. The map goes from id
    // to status, or to null while pending. If two tools share an id, the last one wins.
    val statuses = Tools.all.associate { tool -> tool.id to rememberToolStatus(tool) }
    // Keeps the order of Tools.all and holds only tools whose status is known and active. A tool
    // whose status is still null counts as not running.
    val running = Tools.all.mapNotNull { t ->
        val s = statuses[t.id]
        if (s != null && s.active) RunningItem(t, s) else null
    }
    // Set form of the running ids, handed to arrange so that its runningFirst option can use it.
    val runningIds = running.map { it.tool.id }.toSet()
    // Takes every id together with the user's saved order, the hidden set and the runningFirst
    // flag. All ordering and filtering rules live in HomeLayout.arrange.
    val orderedIds = HomeLayout.arrange(
        Tools.all.map { it.id },
        env.settings.order,
        env.settings.hidden,
        env.settings.runningFirst,
        runningIds,
    )
    // Maps the arranged ids back to tools, and mapNotNull drops any id that Tools.byId cannot
    // resolve.
    val ordered = orderedIds.mapNotNull(Tools::byId)
    // Bumps on every ON_START so the quick starts are read again.
    val resumeTick = remember { mutableIntStateOf(0) }
    // Fires on each ON_START, for example when the app comes back from the background, so that
    // quick starts which depend on outside state are fetched again.
    LifecycleEventEffect(Lifecycle.Event.ON_START) { resumeTick.intValue++ }
    // Recomputed when a tool's state, the tool order or the start tick changes.
    val starts = remember(statuses.mapValues { it.value?.state }, orderedIds, resumeTick.intValue) {
        // Flattens to (tool, quick start) pairs, following the arranged tool order and then each
        // tool's own order.
        ordered.flatMap { t -> t.quickStarts(context).map { t to it } }
    }
    // Remembered per env so that HomeBar gets the same lambda instance on each recomposition.
    val openSettings = remember(env) { { env.nav.push(Route.Settings) } }

    // One scrolling column holds the whole screen, so the grid and the lists scroll together
    // rather than on their own.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        HomeBar(onSettings = openSettings)
        HomeHeading(running)

        // isFirst drops the top padding on the first card, so the 10dp gap appears only between
        // cards.
        Column(Modifier.padding(horizontal = 16.dp)) {
            // Running cards, keyed by tool id.
            FoldColumn(running, { it.tool.id }) { item, isFirst ->
                RunningCard(
                    item, dark,
                    Modifier.padding(top = if (isFirst) 0.dp else 10.dp),
                )
            }
        }
        AnimatedVisibility(
            visible = running.isNotEmpty(),
            enter = Motion.foldEnter, exit = Motion.foldExit,
        ) {
            // Gap below the running cards; folds in and out with them.
            Spacer(Modifier.height(18.dp))
        }

        // The grid gets the arranged list with no filtering by runningIds here, so a running tool
        // can appear both as a running card and in the grid.
        ToolGrid(ordered, statuses, dark)

        // When there are no quick starts, the whole section is left out, title included.
        if (starts.isNotEmpty()) {
            SectionTitle(stringResource(R.string.section_quick_start))
            QuickStartList(starts, dark)
        }

        // Padded by the navigation-bar inset so the last row sits above the system bar.
        Spacer(Modifier.windowInsetsPadding(WindowInsets.navigationBars).height(20.dp))
    }
}

@Composable
private fun HomeBar(onSettings: () -> Unit) {
    val c = LocalShellColors.current
    // windowInsetsPadding comes before height(56.dp), so the bar's full height is the status-bar
    // inset plus 56dp of content.
    Row(
        Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars)
            .height(56.dp).padding(start = 16.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SmallIcon(AppIcons.Toolbox, c.ink, 28.dp)
        // weight(1f) takes the remaining width and pushes the settings button to the end.
        Text(
            stringResource(R.string.app_name),
            Modifier.weight(1f),
            color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold,
        )
        IconButton(onClick = onSettings) {
            Icon(
                ShellIcons.Settings, stringResource(R.string.settings),
                Modifier.size(22.dp), tint = c.ink2,
            )
        }
    }
}

@Composable
private fun HomeHeading(running: List<RunningItem>) {
    val c = LocalShellColors.current
    val dark = c.dark
    Column(Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 14.dp)) {
        Text(
            stringResource(R.string.home_title),
            color = c.ink, fontSize = 28.sp, fontWeight = FontWeight.Bold,
        )
        // Keyed on the count only, so the subtitle fades through when the number of running tools
        // changes, not when a different tool replaces one at the same count.
        AnimatedContent(
            targetState = running.size,
            transitionSpec = Motion.fadeThrough(), label = "homeSubtitle",
        ) { count ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (count > 0) {
                    Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                        // One 7dp dot per running tool, in the tool's solid accent color for the
                        // current theme.
                        for (item in running) {
                            Box(Modifier.size(7.dp).clip(CircleShape).background(item.tool.accent.of(dark).solid))
                        }
                    }
                }
                // Zero picks the idle string. Otherwise count is passed as both the plural
                // quantity and the format argument, so 3 selects the plural form for 3 and inserts
                // "3".
                Text(
                    if (count == 0) stringResource(R.string.home_subtitle_idle)
                    else pluralStringResource(R.plurals.home_subtitle_running, count, count),
                    color = c.ink2, fontSize = 13.5.sp,
                )
            }
        }
    }
}

/** Muted section header above a card group. */
@Composable
internal fun SectionTitle(text: String) {
    // Internal so that other screens in the module can reuse the same header style.
    val c = LocalShellColors.current
    Text(
        text,
        Modifier.fillMaxWidth().padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 8.dp),
        color = c.ink3, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
    )
}

/**
 * Card for an active tool: accent gradient, name and status line, the tool's
 * actions and an optional progress bar. Tapping the card opens the tool.
 */
@Composable
private fun RunningCard(item: RunningItem, dark: Boolean, modifier: Modifier = Modifier) {
    val env = LocalShell.current
    val tool = item.tool
    val colors = tool.accent.of(dark)
    // Each gradient stop animates on its own, so a theme switch blends the gradient smoothly.
    // Because animateColorAsState is called in a loop, the number of stops must stay the same
    // across recompositions.
    val gradient = colors.gradient.map {
        animateColorAsState(it, Motion.surface(), label = "stripGradient").value
    }
    val onSolid by animateColorAsState(colors.onSolid, Motion.surface(), label = "stripOn")

    // clip comes before background and clickable, so both the gradient and the ripple follow the
    // 24dp corners. padding comes last, so the whole card, padding included, takes the tap.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(Brush.linearGradient(gradient))
            .clickable(
                onClick = remember(env, tool) { { env.nav.showTool(tool.id) } },
            )
            .padding(14.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon tile is a 16% tint of the content color, so it reads on any accent
            // gradient.
            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(13.dp))
                    .background(onSolid.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                // No content description, because the tool's name is shown as text right next to
                // the icon.
                Icon(painterResource(tool.icon), null, Modifier.size(22.dp), tint = onSolid)
            }
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(tool.name),
                    color = onSolid, fontSize = 15.5.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Text(
                    item.status.line,
                    color = onSolid.copy(alpha = 0.82f), fontSize = 12.5.sp,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
            // Tool-contributed actions for the running status.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The actions are recomputed from the current status on each recomposition. Each
                // one gets its own remembered click lambda keyed on env, tool and action.
                for (action in tool.actions(item.status)) {
                    val run = remember(env, tool, action) {
                        { env.actions.run(tool, action.id) }
                    }
                    StripButton(action, colors, onSolid, run)
                }
            }
        }

        // The bar appears only when the status carries progress. The value is clamped first, so
        // 1.3 animates to a full bar and -0.2 to an empty one.
        item.status.progress?.let { progress ->
            val animated by animateFloatAsState(
                progress.coerceIn(0f, 1f), Motion.standard(),
                label = "stripProgress",
            )
            Box(
                Modifier.padding(top = 12.dp).fillMaxWidth().height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(onSolid.copy(alpha = 0.18f)),
                contentAlignment = Alignment.TopStart,
            ) {
                // The fill width is the animated fraction of the track, so 0.5 fills half of it.
                Box(
                    Modifier.fillMaxWidth(animated).fillMaxHeight()
                        .clip(RoundedCornerShape(2.dp)).background(onSolid),
                )
            }
        }
    }
}

/**
 * Action chip inside a running card: the primary action is a solid pill in the
 * card's content color, the others a translucent tint of it.
 */
@Composable
private fun StripButton(action: ToolAction, colors: AccentColors, on: Color, onClick: () -> Unit) {
    // A primary action swaps the colors: the pill is the content color and its glyph or label
    // takes the accent's solid color.
    val primary = action.emphasis == ToolAction.Emphasis.PRIMARY
    ActionButton(
        action,
        bg = if (primary) on else on.copy(alpha = 0.2f),
        fg = if (primary) colors.solid else on,
        size = 38.dp, onClick = onClick,
    )
}

/**
 * Action button shared by the grid cards and the running cards: a circle with
 * the action's icon, or a pill with its label when it has no icon.
 */
@Composable
private fun ActionButton(action: ToolAction, bg: Color, fg: Color, size: Dp, onClick: () -> Unit) {
    // Resolved once: it's both the visible label and the accessibility name.
    val label = stringResource(action.label)
    // Read once into a local, so the width choice, the shape choice and the Icon call all use the
    // same value and the null checks smart-cast.
    val icon = action.icon
    // onClickLabel gives accessibility services the action's name for the click, matching the
    // visible label or icon description.
    Box(
        Modifier
            .height(size)
            .then(
                // Icon case is a fixed square circle, so both axes are pinned.
                if (icon != null) Modifier.width(size)
                // Text case: the width wraps the label.
                else Modifier.heightIn(min = size)
            )
            .clip(if (icon != null) CircleShape else RoundedCornerShape(50))
            .background(bg)
            .clickable(onClickLabel = label, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = label, Modifier.size(18.dp), tint = fg)
        } else {
            Text(
                label,
                Modifier.padding(horizontal = 15.dp),
                color = fg, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Two-column grid of tool cards. */
@Composable
private fun ToolGrid(
    tools: List<Tool>,
    statuses: Map<String, ToolStatus?>,
    dark: Boolean,
) {
    Column(
        Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // chunked(2) makes rows of two. With an odd count the last chunk holds one tool, so 5
        // tools give 3 rows and the last row has a single card.
        for (pair in tools.chunked(2)) {
            // IntrinsicSize.Max gives both cards in a row the height of the taller one.
            Row(
                Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (tool in pair) {
                    // fillMaxHeight fills the row height that IntrinsicSize.Max sets, so
                    // neighboring cards match.
                    ToolCard(
                        tool, statuses[tool.id], dark,
                        Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                // An equal-weight spacer stands in for the missing second card, keeping a lone
                // card at half width instead of letting it stretch.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Grid card: tool chip, bold name and muted status line, with a bottom row for
 * the state badge and, for an inactive tool, its first action.
 */
@Composable
private fun ToolCard(tool: Tool, status: ToolStatus?, dark: Boolean, modifier: Modifier = Modifier) {
    val env = LocalShell.current
    val colors = LocalShellColors.current
    Column(
        modifier
            // Floor, not a fixed height: cards grow with their content.
            .heightIn(min = 172.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(colors.surface)
            .clickable(
                onClick = remember(env, tool) { { env.nav.showTool(tool.id) } },
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        ToolChip(tool, 44.dp)
        Column {
            // Name on a single line, ellipsized.
            Text(
                stringResource(tool.name),
                color = colors.ink, fontSize = 15.5.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Status line, at most two lines.
            status?.let {
                Text(
                    it.line, Modifier.padding(top = 2.dp),
                    color = colors.ink2, fontSize = 12.5.sp, lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
        // Pushes the bottom row to the card's bottom edge, so badges line up across a row of
        // equal-height cards.
        Spacer(Modifier.weight(1f))
        // Only an inactive tool gets a button here: its first action.
        val action = status?.takeIf { !it.active }?.let { tool.actions(it).firstOrNull() }
        // The whole bottom row is left out until the status arrives.
        if (status != null) Row(
            Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // An IDLE tool gets no badge. The 1dp spacer keeps a first child in the row, so
            // SpaceBetween still puts the action button at the end.
            if (status.state != RunState.IDLE) StatusBadge(status.state, tool.accent.of(dark))
            else Spacer(Modifier.size(1.dp))

            action?.let { a ->
                val run = remember(env, tool, a) { { env.actions.run(tool, a.id) } }
                // Inverted colors: the ink color is the background and onInk the foreground, which
                // sets the button off from the card surface.
                ActionButton(a, colors.ink, colors.onInk, 38.dp, run)
            }
        }
    }
}

@Composable
private fun StatusBadge(state: RunState, colors: AccentColors) {
    val c = LocalShellColors.current
    val active = state.active
    // The pill shows the state name.
    val bgTarget = when {
        state == RunState.ERROR -> c.error.copy(alpha = 0.14f)
        active -> colors.tint
        else -> c.surface2
    }
    val fgTarget = when {
        state == RunState.ERROR -> c.error
        active -> colors.onTint
        else -> c.ink2
    }
    // The badge animates toward the target colors, so a state change blends instead of jumping.
    val bg by animateColorAsState(bgTarget, Motion.surface(), label = "badgeBg")
    val fg by animateColorAsState(fgTarget, Motion.surface(), label = "badgeFg")
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .padding(horizontal = 9.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The leading dot appears only for active states and uses the same animated foreground
        // color.
        if (active) {
            Box(Modifier.size(6.dp).clip(CircleShape).background(fg))
        }
        // Single line, as the pill shares a row with the action button.
        Text(
            stringResource(stateLabel(state)), color = fg, fontSize = 11.5.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
    }
}

/** String resource for each state's label. */
private fun stateLabel(state: RunState): Int = when (state) {
    // This is a when expression with no else branch, so adding a RunState value without a label
    // here fails to compile.
    RunState.IDLE -> R.string.state_idle
    RunState.STARTING -> R.string.state_starting
    RunState.RUNNING -> R.string.state_running
    RunState.PAUSED -> R.string.state_paused
    RunState.ERROR -> R.string.state_error
}

@Composable
private fun QuickStartList(items: List<Pair<Tool, QuickStart>>, dark: Boolean) {
    val env = LocalShell.current
    val c = LocalShellColors.current
    Panel(Modifier.padding(horizontal = 16.dp)) {
        Column(Modifier.padding(vertical = 4.dp)) {
            // The pair is destructured into tool and quick start. A divider goes before every row
            // except the first.
            items.forEachIndexed { index, (tool, start) ->
                if (index > 0) RowDivider()
                // One click handler for the whole row; the inner Icon/Texts are
                // presentational and must not carry their own or they'd swallow (or
                // duplicate) the tap.
                val run = remember(env, tool, start) {
                    { env.actions.run(tool, start.actionId) }
                }
                Row(
                    // Minimum height; the row grows with its text.
                    Modifier.fillMaxWidth().heightIn(min = 58.dp).clickable(onClick = run)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    ToolChip(tool, 34.dp)
                    Column(Modifier.weight(1f)) {
                        // One line each, ellipsized, so the trailing play glyph stays in view.
                        Text(
                            start.label, color = c.ink, fontSize = 14.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                        // listOfNotNull drops a missing detail, so the line shows just the tool
                        // name with no stray separator. With a detail it reads as the name, " · ",
                        // then the detail.
                        Text(
                            listOfNotNull(stringResource(tool.name), start.detail)
                                .joinToString(" · "),
                            color = c.ink3, fontSize = 12.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // A trailing play glyph marks the row as something that starts an action. It
                    // has no handler of its own.
                    SmallIcon(ShellIcons.Play, c.ink3, 18.dp)
                }
            }
        }
    }
}
