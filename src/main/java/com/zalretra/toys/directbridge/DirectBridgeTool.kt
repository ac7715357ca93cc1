/*
 * Registers the bridge as a Tool with fixed identity and accent colors. It derives its status from
 * BridgeState.state and offers start or stop depending on the run state. Those actions, and the
 * notification shown when the shell starts, are routed to BridgeService. Starting happens directly
 * only when sharing is possible and Wi-Fi is on; otherwise the caller is sent to the tool's
 * screen.
 */
package com.zalretra.toys.directbridge

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.zalretra.toys.core.AccentColors
import com.zalretra.toys.core.ActionResult
import com.zalretra.toys.core.QuickStart
import com.zalretra.toys.core.RunState
import com.zalretra.toys.core.Tool
import com.zalretra.toys.core.ToolAccent
import com.zalretra.toys.core.ToolAction
import com.zalretra.toys.core.ToolHost
import com.zalretra.toys.core.ToolMenuItem
import com.zalretra.toys.core.ToolStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

object DirectBridgeTool : Tool {
    override val id = "directbridge"
    override val name = R.string.db_tool_name
    override val icon = R.drawable.ic_tool_directbridge

    /**
     * The light and dark palettes share this gradient and solid color and differ only in their
     * soft colors.
     */
    private val gradient = listOf(
        Color(0xFF8B6CFF), Color(0xFF5B3FE0), Color(0xFF3E26B8))

    override val accent = ToolAccent(
        light = AccentColors(
            gradient = gradient,
            solid = Color(0xFF5B3FE0),
            onSolid = Color.White,
            tint = Color(0xFFEFEBFF),
            onTint = Color(0xFF4A30C8),
        ),
        dark = AccentColors(
            gradient = gradient,
            solid = Color(0xFF5B3FE0),
            onSolid = Color.White,
            tint = Color(0xFF2A2350),
            onTint = Color(0xFFC9BDFF),
        ),
    )

    override fun status(context: Context): Flow<ToolStatus> {
        // Label strings are read once per status() call, while errorTitle looks up an error's
        // titleRes each time a status is mapped.
        val labels = StatusLabels(
            off = context.getString(R.string.db_status_off),
            starting = context.getString(R.string.db_status_starting),
            running = context.getString(R.string.db_status_running),
            runningWithDevices = context.getString(R.string.db_status_running_devices),
            errorTitle = { context.getString(it.titleRes) },
        )
        // Every BridgeState change is mapped through toolStatus using these labels.
        return BridgeState.state
            .map { toolStatus(it, labels) }
            // Unchanged statuses are not re-emitted.
            .distinctUntilChanged()
    }

    /**
     * Delegates to the Tool default menu unchanged.
     */
    override fun menu(): List<ToolMenuItem> = super.menu()

    /**
     * IDLE and ERROR offer only start; every other listed state offers only stop.
     */
    override fun actions(status: ToolStatus): List<ToolAction> = when (status.state) {
        RunState.IDLE, RunState.ERROR -> listOf(ToolAction(ACTION_START, R.string.db_action_start))
        RunState.RUNNING, RunState.STARTING, RunState.PAUSED ->
            listOf(ToolAction(ACTION_STOP, R.string.db_action_stop))
    }

    /**
     * Any action id other than the two constants throws IllegalStateException.
     */
    override fun perform(context: Context, actionId: String): ActionResult = when (actionId) {
        // If either check fails, nothing is started and OpenScreen is returned so the user can
        // deal with it on the tool's screen.
        ACTION_START -> if (canShare(context) && wifiEnabled(context))
            ActionResult.Done.also { BridgeService.start(context) } else ActionResult.OpenScreen
        // Stop is requested unconditionally and always reports Done.
        ACTION_STOP -> ActionResult.Done.also { BridgeService.stop(context) }
        else -> error("알 수 없는 동작: $actionId")
    }

    /**
     * In any phase other than RUNNING or STARTING, this does nothing.
     */
    override fun onShellStart(context: Context) {
        // While the bridge is starting or running, show its notification again.
        if (BridgeState.state.value.phase.let { it == Phase.RUNNING || it == Phase.STARTING })
            BridgeService.showNotification(context)
    }

    /**
     * Returns a single quick start whose id and action id both equal ACTION_START, labeled with
     * the start action text.
     */
    override fun quickStarts(context: Context): List<QuickStart> {
        val start = context.getString(R.string.db_action_start)
        return listOf(QuickStart(ACTION_START,
            start, context.getString(R.string.db_quick_start_detail), ACTION_START))
    }

    @Composable
    override fun Screen(host: ToolHost) = BridgeScreen(host)

    /**
     * True, so the host can offer the Settings composable below.
     */
    override val hasSettings = true

    @Composable
    override fun Settings(host: ToolHost) = BridgeTheme { BridgeSettingsContent() }

    /**
     * These ids are matched in perform and issued by actions and quickStarts, so they must stay in
     * sync.
     */
    const val ACTION_START = "start"
    const val ACTION_STOP = "stop"
}

/*
 * Maps each BridgeError value to the string resource for its title. The when has no else branch,
 * so every enum constant needs its own branch or the code won't compile.
 */
/** The title string resource for this [BridgeError]. */
val BridgeError.titleRes: Int get() = when (this) {
    BridgeError.WIFI_OFF -> R.string.db_err_wifi_off_title
    BridgeError.BUSY -> R.string.db_err_busy_title
    BridgeError.UNSUPPORTED -> R.string.db_err_unsupported_title
    BridgeError.FAILED -> R.string.db_err_failed_title
    BridgeError.LOST -> R.string.db_err_lost_title
    BridgeError.PORT -> R.string.db_err_port_title
    BridgeError.PERMISSION -> R.string.db_err_permission_title
}
