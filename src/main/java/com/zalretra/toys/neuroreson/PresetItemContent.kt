/*
 * Renders the preset card for one lazy list index and handles its selection. A tap always writes
 * the shared selectedId state. The player is told to switch only while active, and only when its
 * snapshot holds a different preset.
 */
package com.zalretra.toys.neuroreson

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.zalretra.toys.neuroreson.player.NeuroPlayer
import com.zalretra.toys.neuroreson.player.PlayerSnapshot

/**
 * Lazy list item content: shows one preset card and, on selection,
 * switches the playing preset when playback is active.
 */
class PresetItemContent(
    private val items: List<Any?>,
    private val active: Boolean,
    private val snapshot: State<PlayerSnapshot>,
    private val context: Context,
    private val selectedId: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the element at this index is not a Preset.
        val preset = items[index] as Preset
        val selected = preset.id == selectedId.value
        val onSelect =
            remember(preset, active, snapshot, context) {
                {
                    selectedId.value = preset.id
                    // Reading snapshot.value at tap time skips the call when the player already
                    // has this preset.
                    if (active && preset.id != snapshot.value.presetId) {
                        NeuroPlayer.setPreset(context, preset)
                    }
                }
            }
        PresetCard(preset, selected, onSelect)
    }
}
