/*
 * Registers the NeuroReson tool with the shell. It turns NeuroPlayer's state flow into a live
 * ToolStatus stream, offers buttons that match the current RunState, and routes the ids of those
 * buttons through perform to NeuroPlayer calls. The ACTION_* ids link actions, perform and the
 * quick start together. Both play and the quick start read the start choice from
 * NeuroSettingsStore, so both launch the same preset and timer.
 */
package com.zalretra.toys.neuroreson

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.zalretra.toys.core.AccentColors
import com.zalretra.toys.core.ActionResult
import com.zalretra.toys.core.QuickStart
import com.zalretra.toys.core.RunState
import com.zalretra.toys.core.ShellIcons
import com.zalretra.toys.core.Tool
import com.zalretra.toys.core.ToolAccent
import com.zalretra.toys.core.ToolAction
import com.zalretra.toys.core.ToolHost
import com.zalretra.toys.core.ToolStatus
import com.zalretra.toys.neuroreson.player.NeuroPlayer
import com.zalretra.toys.neuroreson.player.StartResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest

/**
 * Registro da NeuroReson no shell: status ao vivo, ações e quick start.
 */
object NeuroResonTool : Tool {

    override val id = "neuroreson"
    override val name = R.string.nr_tool_name
    override val icon = R.drawable.ic_tool_neuroreson
    override val accent = ToolAccent(
        AccentColors(
            listOf(Color(0xFF24324D), Color(0xFF172033), Color(0xFF0D1422)),
            Color(0xFF172033),
            Color.White,
            Color(0xFFE1F2EE),
            Color(0xFF2C7B6E),
        ),
        AccentColors(
            listOf(Color(0xFF1F2B42), Color(0xFF141C2C), Color(0xFF0A101B)),
            Color(0xFF1F2B42),
            Color.White,
            Color(0xFF173532),
            Color(0xFF8FE0D2),
        ),
    )
    override val hasSettings = true

    override fun status(context: Context): Flow<ToolStatus> {
        // Labels are built once per collection, from the application context, instead of once per
        // emission.
        val labels = StatusLabels.of(context.applicationContext)
        // transformLatest cancels the running tick loop as soon as the player publishes a new
        // state, so a pause or stop never leaves an old countdown emitting. distinctUntilChanged
        // then drops ticks whose status is identical to the previous one.
        return NeuroPlayer.state.transformLatest { state ->
            // Reemite o status a cada tique do relógio enquanto houver um próximo.
            emitAll(
                flow {
                    var now = System.currentTimeMillis()
                    emit(toolStatus(state, now, labels))
                    while (true) {
                        // A null interval means this state has no further clock-driven change. The
                        // inner flow completes, and the stream waits for the next player state.
                        val interval = msToNextTick(state, now) ?: break
                        delay(interval)
                        // The time is read again after the delay instead of adding interval, so a
                        // late wake-up still yields the status for the real current time.
                        now = System.currentTimeMillis()
                        emit(toolStatus(state, now, labels))
                    }
                },
            )
        }.distinctUntilChanged()
    }

    /**
     * Only RUNNING and PAUSED expose stop. STARTING and ERROR fall back to the same single play
     * button as IDLE.
     */
    override fun actions(status: ToolStatus): List<ToolAction> = when (status.state) {
        RunState.RUNNING -> listOf(
            ToolAction(ACTION_PAUSE, R.string.nr_pause, ShellIcons.Pause),
            ToolAction(ACTION_STOP, R.string.nr_stop, ShellIcons.Stop, emphasis = ToolAction.Emphasis.SECONDARY),
        )
        RunState.PAUSED -> listOf(
            ToolAction(ACTION_RESUME, R.string.nr_play, ShellIcons.Play),
            ToolAction(ACTION_STOP, R.string.nr_stop, ShellIcons.Stop, emphasis = ToolAction.Emphasis.SECONDARY),
        )
        RunState.IDLE, RunState.STARTING, RunState.ERROR -> listOf(
            ToolAction(ACTION_PLAY, R.string.nr_play, ShellIcons.Play),
        )
    }

    /**
     * Pause and stop return Done without checking anything. Play and resume go through
     * startResult, so a refused start reaches the user as a message. Any id other than the four
     * constants throws IllegalArgumentException.
     */
    override fun perform(context: Context, actionId: String): ActionResult = when (actionId) {
        ACTION_PLAY -> {
            val choice = NeuroSettingsStore.of(context).current.startChoice()
            startResult(context, NeuroPlayer.play(context, choice.preset, choice.timerMinutes))
        }
        ACTION_PAUSE -> {
            NeuroPlayer.pause(context)
            ActionResult.Done
        }
        ACTION_RESUME -> startResult(context, NeuroPlayer.resume(context))
        ACTION_STOP -> {
            NeuroPlayer.stop(context)
            ActionResult.Done
        }
        else -> throw IllegalArgumentException("unknown action: $actionId")
    }

    /**
     * Only STARTED is silent. NO_HEADPHONES and FAILED become localized text for the shell to
     * show.
     */
    private fun startResult(context: Context, result: StartResult): ActionResult = when (result) {
        StartResult.STARTED -> ActionResult.Done
        StartResult.NO_HEADPHONES ->
            ActionResult.Message(context.getString(R.string.nr_toast_headphones_required))
        StartResult.FAILED ->
            ActionResult.Message(context.getString(R.string.nr_toast_playback_error))
    }

    /**
     * Returns one entry, id "recent", whose title and subtitle describe the stored preset and
     * timer. It fires ACTION_PLAY, which reads that same stored choice, so the card matches the
     * session it launches.
     */
    override fun quickStarts(context: Context): List<QuickStart> {
        val choice = NeuroSettingsStore.of(context).current.startChoice()
        return listOf(
            QuickStart(
                id = "recent",
                label = choice.preset.title(context),
                detail = timerLabel(context, choice.timerMinutes),
                actionId = ACTION_PLAY,
            ),
        )
    }

    @Composable
    override fun Screen(host: ToolHost) = NeuroMainScreen(host)

    @Composable
    override fun Settings(host: ToolHost) = NeuroSettingsScreen(host)

    /**
     * These ids are the contract between actions and perform. A new action id needs a matching
     * branch in perform, or perform throws.
     */
    const val ACTION_PLAY = "play"
    const val ACTION_PAUSE = "pause"
    const val ACTION_RESUME = "resume"
    const val ACTION_STOP = "stop"
}
