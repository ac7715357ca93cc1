/*
 * Builds the tool's settings page. Settings are read from NeuroSettingsStore as lifecycle-aware
 * state, and each choice is written back through the store's setters, so the screen redraws from
 * the store's emissions and never edits a local copy. Two expandable pickers, default preset and
 * default timer, share two local flags. Opening either one clears the other, so only one list is
 * shown at a time. A new sound flavor is both saved and passed straight to NeuroPlayer. An info
 * section opens the terms page through the host, and the private composables below supply the
 * labels, dividers, rows and segmented control.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalretra.toys.core.Fold
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.Motion
import com.zalretra.toys.core.Panel
import com.zalretra.toys.core.ShellIcons
import com.zalretra.toys.core.SmallIcon
import com.zalretra.toys.core.ToolHost
import com.zalretra.toys.neuroreson.player.NeuroPlayer
import com.zalretra.toys.neuroreson.player.SoundFlavor

/**
 * The host is used only to push the terms page; everything else comes from composition locals and
 * the settings store.
 */
@Composable
fun NeuroSettingsScreen(host: ToolHost) {

    val context = LocalContext.current

    val colors = LocalShellColors.current

    // remember keeps the store lookup from running again on each recomposition while this screen
    // stays in composition.
    val store = remember { NeuroSettingsStore.of(context) }

    // Delegated state from collectAsStateWithLifecycle: each value the store emits recomposes the
    // screen, and collection pauses while the lifecycle is below STARTED.
    val settings by
        store.settings.collectAsStateWithLifecycle()

    // Expanded flags are plain remember state and are not saved: they reset to collapsed whenever
    // the screen leaves composition, including on configuration change.
    var presetExpanded by remember { mutableStateOf(false) }

    var timerExpanded by remember { mutableStateOf(false) }

    // presetById gives null for an id it does not know, and error() then throws during
    // composition, so the stored defaultPresetId must always name a preset the lookup can find.
    val preset = presetById(settings.defaultPresetId) ?: error("unknown preset")

    ScrollPage(
        modifier = Modifier.padding(horizontal = 16.dp)
    ) {

        GroupLabel(
            stringResource(R.string.nr_settings_group_playback)
        )

        Panel {

            ExpandRow(
                caption = stringResource(
                    R.string.nr_settings_default_preset
                ),

                title = preset.title(context),

                sub = preset.bandText() +
                        " · " +
                        preset.description(context),

                open = presetExpanded

            ) {

                // The timer list is closed before the preset flag is toggled, so tapping this
                // header while the timer list is open swaps which list is shown instead of opening
                // both.
                timerExpanded = false

                presetExpanded = !presetExpanded
            }

            // Fold shows its content only while the value is non-null
            Fold(if (presetExpanded) true else null) {

                Column(
                    modifier = Modifier.padding(
                        horizontal = 8.dp,
                        vertical = 4.dp
                    )
                ) {

                    // One row per entry of PRESETS, in list order. The row whose id equals the
                    // stored default is marked. A tap saves the id and collapses the list, and the
                    // mark moves once the store emits the new settings.
                    PRESETS.forEach { p ->

                        ChoiceRow(
                            selected =
                                p.id == settings.defaultPresetId,

                            onClick = {

                                store.setDefaultPreset(p.id)

                                presetExpanded = false
                            }

                        ) {

                            Text(
                                text = p.title(context),
                                color = colors.ink,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )

                            Text(
                                text = p.bandText() +
                                        " · " +
                                        p.description(context),
                                color = colors.ink2,
                                fontSize = 12.5.sp
                            )
                        }
                    }
                }
            }

            // Thin full-width rule separating the preset and timer pickers inside the same panel.
            Divider()

            ExpandRow(
                caption = stringResource(
                    R.string.nr_settings_default_timer
                ),

                title = timerLabel(
                    context,
                    settings.defaultTimerMinutes
                ),

                sub = null,

                open = timerExpanded
            ) {

                // Mirror of the preset header: the preset list is closed first, then the timer
                // flag is toggled.
                presetExpanded = false

                timerExpanded = !timerExpanded
            }

            Fold(if (timerExpanded) true else null) {

                Column(
                    modifier = Modifier.padding(
                        horizontal = 8.dp,
                        vertical = 4.dp
                    )
                ) {

                    // If the stored minutes value is not in TIMER_OPTIONS, no row is marked, while
                    // the header still shows timerLabel for the stored value.
                    TIMER_OPTIONS.forEach { minutes ->

                        ChoiceRow(
                            selected =
                                minutes == settings.defaultTimerMinutes,

                            onClick = {

                                store.setDefaultTimer(minutes)

                                timerExpanded = false
                            }
                        ) {

                            Text(
                                text = timerLabel(context, minutes),
                                color = colors.ink,
                                fontSize = 15.sp
                            )
                        }
                    }
                }
            }

            Divider()

            Column(
                modifier = Modifier.padding(
                    horizontal = 16.dp,
                    vertical = 14.dp
                )
            ) {

                Text(
                    text = stringResource(
                        R.string.nr_settings_sound_flavor
                    ),
                    color = colors.ink3,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Spacer(Modifier.height(8.dp))

                // The choice goes to two places: the store saves it, and NeuroPlayer.setFlavor
                // receives it directly rather than waiting for a read of the saved settings. A tap
                // on the flavor already chosen still makes both calls.
                FlavorSegments(settings.soundFlavor) { f ->

                    store.setSoundFlavor(f)

                    NeuroPlayer.setFlavor(context, f)
                }

                Spacer(Modifier.height(8.dp))

                // The description follows the stored flavor, so it changes only after the store
                // emits, not at the moment of the tap.
                Text(
                    text = stringResource(
                        flavorDesc(settings.soundFlavor)
                    ),
                    color = colors.ink2,
                    fontSize = 12.5.sp,
                    lineHeight = 18.sp
                )
            }
        }

        GroupLabel(
            stringResource(R.string.nr_settings_group_info)
        )

        Panel {

            // clickable comes before padding, so the whole padded row, not only the text, responds
            // to taps and is announced as a button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        role = Role.Button
                    ) {

                        // openPage takes the title resource and a content lambda; the host
                        // composes TermsContent in the new page.
                        host.openPage(
                            R.string.nr_terms_title
                        ) {

                            TermsContent()
                        }
                    }
                    .padding(
                        horizontal = 16.dp,
                        vertical = 16.dp
                    ),

                verticalAlignment =
                    Alignment.CenterVertically
            ) {

                Text(
                    text = stringResource(
                        R.string.nr_terms_title
                    ),

                    modifier = Modifier.weight(1f),
                    color = colors.ink,
                    fontSize = 15.sp
                )

                SmallIcon(
                    ShellIcons.ChevronRight,
                    colors.ink3
                )
            }
        }

        // Bottom gap so the last panel does not sit flush against the end of the scroll area.
        Spacer(Modifier.height(24.dp))
    }
}

/* ---------- local chrome (settings-only atoms) ---------- */

@Composable
private fun GroupLabel(text: String) {

    // Small bold caption in the muted ink3 colour. Its extra top padding separates one panel group
    // from the one above.
    Text(

        text = text,

        modifier = Modifier.padding(
            start = 4.dp,
            top = 14.dp,
            bottom = 8.dp
        ),

        color = LocalShellColors.current.ink3,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Reads the theme line colour and draws a 1dp full-width box as a horizontal rule.
 */
@Composable
private fun Divider() {

    val line = LocalShellColors.current.line

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(line)
    )
}

/**
 * Stateless header for an expandable section. The caller owns the open flag and flips it in
 * onClick, and open only chooses between the up icon and the down chevron. A null sub omits the
 * third line, as the timer header does; otherwise sub is cut to two lines.
 */
@Composable
private fun ExpandRow(
    caption: String,
    title: String,
    sub: String?,
    open: Boolean,
    onClick: () -> Unit
) {

    val colors = LocalShellColors.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                role = Role.Button,
                onClick = onClick
            )
            .padding(
                horizontal = 16.dp,
                vertical = 14.dp
            ),

        verticalAlignment =
            Alignment.CenterVertically
    ) {

        Column(modifier = Modifier.weight(1f)) {

            Text(
                text = caption,
                color = colors.ink3,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )

            Text(
                text = title,
                color = colors.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )

            sub?.let {

                Text(
                    text = it,
                    color = colors.ink2,
                    fontSize = 12.5.sp,
                    maxLines = 2
                )
            }
        }

        // The icon is the only visible sign of the open state; the list itself is shown by the
        // caller's Fold.
        SmallIcon(
            if (open)
                ShellIcons.Up
            else
                ShellIcons.ChevronDown,
            colors.ink3
        )
    }
}

/**
 * One radio-style option row. Its background animates between the accent tint and transparent as
 * selected changes. clip comes before background, so the tint is drawn with rounded corners, and
 * selectable with Role.RadioButton gives the row radio semantics for accessibility. The caller's
 * content is placed in a weighted column beside the dot.
 */
@Composable
private fun ChoiceRow(
    selected: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {

    val colors = LocalShellColors.current

    val accent = NeuroResonTool.accent.of(colors.dark)

    val bg by animateColorAsState(
        targetValue =
            if (selected)
                accent.tint
            else
                Color.Transparent,

        animationSpec = Motion.standard(),
        label = "choiceBg"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick
            )
            .padding(
                horizontal = 10.dp,
                vertical = 10.dp
            ),

        horizontalArrangement =
            Arrangement.spacedBy(12.dp),

        verticalAlignment =
            Alignment.CenterVertically
    ) {

        // The dot is drawn with accent.onTint and ink3 as its two colours, next to the weighted
        // text column.
        RadioDot(
            selected,
            accent.onTint,
            colors.ink3
        )

        Column(modifier = Modifier.weight(1f)) {

            content()
        }
    }
}

/**
 * Segmented control with one equal-width segment per SoundFlavor entry, in declaration order.
 * Tapping a segment passes that flavor to onSelect even if it is already selected; the highlight
 * moves only when the caller passes a new selected value.
 */
@Composable
private fun FlavorSegments(
    selected: SoundFlavor,
    onSelect: (SoundFlavor) -> Unit
) {

    val colors = LocalShellColors.current

    val accent = NeuroResonTool.accent.of(colors.dark)

    // The outer row is the track: surface2 colour, with 3dp padding and 3dp gaps, so the segments
    // with their smaller 11dp corners sit inside it with a visible margin.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.surface2)
            .padding(3.dp),

        horizontalArrangement =
            Arrangement.spacedBy(3.dp)
    ) {

        SoundFlavor.entries.forEach { f ->

            val sel = f == selected

            // This is called inside forEach, but the number and order of entries are fixed, so
            // each segment keeps its own animation state across recompositions.
            val bg by animateColorAsState(
                targetValue =
                    if (sel)
                        accent.tint
                    else
                        Color.Transparent,

                animationSpec = Motion.standard(),
                label = "segBg"
            )

            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(bg)
                    .selectable(
                        selected = sel,
                        role = Role.RadioButton,
                        onClick = { onSelect(f) }
                    ),

                contentAlignment = Alignment.Center
            ) {

                // The selected segment's label switches to accent.onTint and bold to contrast with
                // the tinted background; the others use ink2 at medium weight.
                Text(
                    text = stringResource(
                        flavorLabel(f)
                    ),

                    color =
                        if (sel)
                            accent.onTint
                        else
                            colors.ink2,

                    fontSize = 14.sp,

                    fontWeight =
                        if (sel)
                            FontWeight.Bold
                        else
                            FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Maps each flavor to its label string resource id. The when has no else branch, so a new
 * SoundFlavor entry will not compile until it gets its own label here.
 */
private fun flavorLabel(f: SoundFlavor): Int =
    when (f) {

        SoundFlavor.PURE ->
            R.string.nr_flavor_pure

        SoundFlavor.BALANCED ->
            R.string.nr_flavor_balanced

        SoundFlavor.RICH ->
            R.string.nr_flavor_rich
    }

/**
 * Same mapping for the longer description shown under the segments; like flavorLabel, it needs a
 * branch for every SoundFlavor entry.
 */
private fun flavorDesc(f: SoundFlavor): Int =
    when (f) {

        SoundFlavor.PURE ->
            R.string.nr_flavor_pure_desc

        SoundFlavor.BALANCED ->
            R.string.nr_flavor_balanced_desc

        SoundFlavor.RICH ->
            R.string.nr_flavor_rich_desc
    }
