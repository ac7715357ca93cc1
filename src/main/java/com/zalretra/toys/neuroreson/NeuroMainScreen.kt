/*
 * The tool's main screen: the preset list, the timer choice (the fixed options, a custom number of
 * minutes from a dialog, or unlimited) and a dock with the session clock, its progress and the
 * play, pause, resume and stop buttons. The first choice comes from NeuroSettings.startChoice; a
 * running session's preset and timer win over it. A refused start is shown as a toast.
 */
package com.zalretra.toys.neuroreson

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.background
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.Panel
import com.zalretra.toys.core.PillButton
import com.zalretra.toys.core.ToolHost
import com.zalretra.toys.core.fill
import com.zalretra.toys.neuroreson.player.NeuroPlayer
import com.zalretra.toys.neuroreson.player.PlayerStatus
import com.zalretra.toys.neuroreson.player.StartResult

@Composable
fun NeuroMainScreen(host: ToolHost) {
    val context = LocalContext.current
    val colors = LocalShellColors.current
    val accent = NeuroResonTool.accent.of(colors.dark)
    val store = remember { NeuroSettingsStore.of(context) }
    val snapshot = NeuroPlayer.state.collectAsStateWithLifecycle()
    val s = snapshot.value
    val active = s.status != PlayerStatus.IDLE
    val selectedId = remember { mutableStateOf(s.presetId ?: store.current.startChoice().presetId) }
    var timer by remember {
        mutableStateOf(if (active) timerMinutesOf(s) else store.current.startChoice().timerMinutes)
    }
    var customOpen by remember { mutableStateOf(false) }
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(s) { nowTicker(now, s) }

    fun chooseTimer(minutes: Int?) {
        timer = minutes
        if (active) NeuroPlayer.setTimer(context, minutes)
    }

    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f)) {
            item {
                Text(
                    stringResource(R.string.nr_tagline),
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                    color = colors.ink2,
                    fontSize = 14.sp,
                )
                SectionLabel(stringResource(R.string.nr_section_preset))
            }
            val items: List<Any?> = PRESETS
            val keyAt = ItemKeyAt({ (this as Preset).id }, items)
            items(
                items.size,
                key = { keyAt(it)!! },
                contentType = ItemContentTypeAt(NullContentType, items),
            ) { index ->
                PresetItemContent(items, active, snapshot, context, selectedId).invoke(this, index)
            }
            item {
                SectionLabel(stringResource(R.string.nr_section_timer))
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val custom = timer != null && timer !in TIMER_OPTIONS
                    TIMER_OPTIONS.forEach { minutes ->
                        item { Chip(timerLabel(context, minutes), !custom && timer == minutes) { chooseTimer(minutes) } }
                    }
                    item {
                        val label = if (custom) timerLabel(context, timer) else stringResource(R.string.nr_timer_custom)
                        Chip(label, custom) { customOpen = true }
                    }
                }
            }
            item(content = ComposableSingletonsNeuroMainScreenKt.disclaimerItem)
        }

        Panel(Modifier.windowInsetsPadding(WindowInsets.navigationBars).padding(16.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val remaining = remainingAt(s, now.longValue)
                Text(
                    when {
                        !active -> stringResource(R.string.nr_dock_idle)
                        s.status == PlayerStatus.PAUSED -> stringResource(R.string.nr_dock_paused)
                        remaining != null ->
                            stringResource(R.string.nr_dock_remaining).fill("time" to formatClock(remaining, true))
                        else ->
                            stringResource(R.string.nr_dock_elapsed).fill("time" to formatClock(elapsedAt(s, now.longValue), false))
                    },
                    color = colors.ink,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                remainingFraction(s, now.longValue)?.let {
                    LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth(), color = accent.onTint)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    val (label, onClick) = when (s.status) {
                        PlayerStatus.PLAYING -> stringResource(R.string.nr_pause) to { NeuroPlayer.pause(context) }
                        PlayerStatus.PAUSED -> stringResource(R.string.nr_play) to {
                            report(context, NeuroPlayer.resume(context))
                        }
                        PlayerStatus.IDLE -> stringResource(R.string.nr_play) to {
                            report(context, NeuroPlayer.play(context, presetById(selectedId.value) ?: PRESETS[0], timer))
                        }
                    }
                    PillButton(label, accent.solid, accent.onSolid, Modifier.weight(1f), onClick = onClick)
                    if (active) {
                        PillButton(
                            stringResource(R.string.nr_stop), colors.surface2, colors.ink, Modifier.weight(1f),
                        ) { NeuroPlayer.stop(context) }
                    }
                }
            }
        }
    }

    if (customOpen) {
        var text by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { customOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        text.toIntOrNull()?.takeIf(::isValidTimerMinutes)?.let {
                            chooseTimer(it)
                            customOpen = false
                        }
                    },
                    content = ComposableSingletonsNeuroMainScreenKt.confirmText,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { customOpen = false },
                    content = ComposableSingletonsNeuroMainScreenKt.cancelText,
                )
            },
            title = ComposableSingletonsNeuroMainScreenKt.customTitleText,
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { v -> text = v.filter(Char::isDigit).take(4) },
                    singleLine = true,
                    suffix = ComposableSingletonsNeuroMainScreenKt.timerUnitText,
                    supportingText = ComposableSingletonsNeuroMainScreenKt.customHintText,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            },
        )
    }
}

/** The note under the list that the sounds are no medical treatment. */
@Composable
fun Disclaimer() {
    Text(
        stringResource(R.string.nr_disclaimer),
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
        color = LocalShellColors.current.ink3,
        fontSize = 12.sp,
        lineHeight = 17.sp,
    )
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, top = 14.dp, bottom = 6.dp),
        color = LocalShellColors.current.ink3,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = LocalShellColors.current
    val accent = NeuroResonTool.accent.of(colors.dark)
    Text(
        label,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) accent.tint else colors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (selected) accent.onTint else colors.ink2,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
    )
}

/** Shows why a start was refused; a start that went ahead shows nothing. */
private fun report(context: Context, result: StartResult) {
    when (result) {
        StartResult.STARTED -> Unit
        StartResult.NO_HEADPHONES -> toast(context, context.getString(R.string.nr_toast_headphones_required))
        StartResult.FAILED -> toast(context, context.getString(R.string.nr_toast_playback_error))
    }
}

private fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()
