/*
 * Draws the app shell: it picks light or dark from the settings, applies the theme and system bar
 * styling, and provides the environment through LocalShell to everything below. The navigation
 * back stack in env.nav drives the rest. Its top route and depth become a Frame that Routes
 * animates, and back presses pop that stack. A saveable state holder keyed by each route's
 * stateKey keeps saved UI state across route swaps. Messages queued on the nav channel are drained
 * into snackbars above the route content.
 */
package com.zalretra.toys.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.zalretra.toys.Route
import com.zalretra.toys.ShellToolHost
import com.zalretra.toys.Tools
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.Motion
import com.zalretra.toys.core.ShellTheme
import com.zalretra.toys.core.ThemeMode
import kotlinx.coroutines.channels.Channel

/** Shell entry composable — renders whatever the back stack says is on top. */
@Composable
fun ShellApp(env: ShellEnv, exit: () -> Unit) {
    val nav = env.nav
    // With SYSTEM the value follows the OS setting and recomposes when it changes; LIGHT and DARK
    // ignore the OS.
    val dark =
        when (env.settings.themeMode) {
            ThemeMode.SYSTEM -> isSystemInDarkTheme()
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }

    ShellTheme(dark) {
        val colors = LocalShellColors.current
        // This runs inside ShellTheme so that LocalShellColors already holds the palette for the
        // chosen mode.
        SystemBars(dark, colors.page.toArgb())
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = colors.page,
            contentColor = colors.ink,
        ) {
            CompositionLocalProvider(LocalShell provides env) {
                // Only the horizontal sides of the system bars and cutout are padded here, so
                // routes draw under the top and bottom bars; Messages pads for the navigation bar
                // itself.
                Box(
                    modifier =
                        Modifier.fillMaxSize()
                            .windowInsetsPadding(
                                WindowInsets.systemBars.union(WindowInsets.displayCutout)
                                    .only(WindowInsetsSides.Horizontal),
                            ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Back pops the stack while there is more than one entry on it.
                    BackHandler(enabled = nav.stack.depth > 1) { nav.back() }
                    Routes(env, exit)
                    // Messages comes after Routes in the same Box, so snackbars are drawn above
                    // the route content.
                    Messages(nav.messages)
                }
            }
        }
    }
}

/**
 * Colors the system bar icons against the current surface. The icon tone follows the in-app theme
 * rather than the OS theme, so light-within-dark-OS reads correctly.
 */
@Composable
private fun SystemBars(dark: Boolean, pageColor: Int) {
    // The cast requires a ComponentActivity host, because enableEdgeToEdge is an extension on that
    // type.
    val activity = LocalActivity.current as ComponentActivity
    // The effect is keyed on dark and pageColor, so it reapplies the bar style whenever the theme
    // or page color changes; onDispose does nothing, so the last style stays in place.
    DisposableEffect(dark, pageColor) {
        val style =
            SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT) { dark }
        activity.enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
        // With transparent bars, the window background shows behind them, so it is set to the page
        // color to match the surface.
        activity.window.setBackgroundDrawable(ColorDrawable(pageColor))
        onDispose {}
    }
}

@Composable
private fun Routes(env: ShellEnv, exit: () -> Unit) {
    val nav = env.nav
    val holder = rememberSaveableStateHolder()
    // Frame pairs the top route with the stack depth. Comparing depths lets transition tell a push
    // from a pop.
    val frame = Frame(nav.stack.top, nav.stack.depth)
    // Each shown route is wrapped in the state holder under its stateKey, so a route that returns
    // gets back its saved state.
    AnimatedContent(
        targetState = frame,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = remember { { transition(initialState, targetState) } },
        label = "routes",
    ) { shown ->
        holder.SaveableStateProvider(shown.route.stateKey) {
            RouteContent(shown.route, env, exit)
        }
    }
}

/**
 * Picks the direction from the depths. For example, going from depth 1 to 2 counts as forward: the
 * new screen fades in over 230 ms after 90 ms and slides in from a tenth of its width, while the
 * old one fades out in 90 ms. Equal or smaller depth uses the back animation. There, the incoming
 * screen is placed at z-index -1, so the leaving screen stays on top while it fades and slides out
 * by a tenth of its width.
 */
private fun transition(from: Frame, to: Frame): ContentTransform {
    val forward = to.depth > from.depth
    return if (forward) {
        fadeIn(Motion.standard(durationMillis = 230, delayMillis = 90)) +
                    slideInHorizontally(Motion.standard()) { it / 10 } togetherWith
                fadeOut(Motion.standard(durationMillis = 90))
    } else {
        (fadeIn(Motion.standard(durationMillis = 230, delayMillis = 60)) togetherWith
                fadeOut(Motion.standard(durationMillis = 160)) +
                slideOutHorizontally(Motion.standard()) { it / 10 })
            .apply { targetContentZIndex = -1f }
    }
}

@Composable
private fun RouteContent(route: Route, env: ShellEnv, exit: () -> Unit) {
    val nav = env.nav
    when (route) {
        Route.Home -> HomeScreen()
        is Route.Tool -> {
            // An id with no registered tool leaves this route blank instead of failing.
            val tool = Tools.byId(route.id) ?: return
            // The host is reused across recompositions for as long as the same tool is shown.
            val host = remember(tool) { ShellToolHost(nav, tool.id, exit) }
            ToolScreen(tool, host)
        }
        is Route.ToolSettings -> {
            val tool = Tools.byId(route.id) ?: return
            val host = remember(tool) { ShellToolHost(nav, tool.id, exit) }
            ToolSettingsScreen(tool, host)
        }
        Route.Settings -> SettingsScreen()
        Route.HomeOrder -> HomeOrderScreen()
        Route.About -> AboutScreen()
        is Route.Page -> ToolPageScreen(route.title, { nav.back() }, nav.page(route.key))
    }
}

/** Shows each queued message as a snackbar, one after another. */
@Composable
private fun Messages(channel: Channel<String>) {
    val colors = LocalShellColors.current
    val host = remember { SnackbarHostState() }
    // The loop suspends in showSnackbar until each snackbar is dismissed, so messages appear in
    // queue order, one at a time. It stops when the channel closes or this leaves composition.
    LaunchedEffect(channel) { for (message in channel) host.showSnackbar(message) }
    Box(
        modifier =
            Modifier.fillMaxSize()
                .windowInsetsPadding(WindowInsets.navigationBars),
        contentAlignment = Alignment.BottomCenter,
    ) {
        SnackbarHost(host, modifier = Modifier.padding(horizontal = 8.dp)) { data ->
            Snackbar(snackbarData = data, containerColor = colors.ink, contentColor = colors.onInk)
        }
    }
}
