/*
 * One preset in the main screen's list: a selectable panel with a radio dot, the title, the band
 * and beat, the description and each ear's frequency. The selected card takes the accent tint.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.Motion
import com.zalretra.toys.core.Panel
import com.zalretra.toys.core.fill

@Composable
fun PresetCard(preset: Preset, selected: Boolean, onSelect: () -> Unit) {
    val context = LocalContext.current
    val colors = LocalShellColors.current
    val accent = NeuroResonTool.accent.of(colors.dark)
    val bg by animateColorAsState(if (selected) accent.tint else colors.surface, Motion.standard(), label = "presetBg")
    Panel(Modifier.padding(horizontal = 16.dp, vertical = 5.dp), bg) {
        Row(
            Modifier
                .fillMaxWidth()
                .selectable(selected = selected, role = Role.RadioButton, onClick = onSelect)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioDot(selected, accent.onTint, colors.ink3)
            Column(Modifier.weight(1f)) {
                Text(preset.title(context), color = colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(preset.bandText() + " · " + preset.description(context), color = colors.ink2, fontSize = 12.5.sp)
                Text(
                    stringResource(R.string.nr_ear_hz)
                        .fill("left" to formatHz(preset.leftHz), "right" to formatHz(preset.rightHz)),
                    color = colors.ink3,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
