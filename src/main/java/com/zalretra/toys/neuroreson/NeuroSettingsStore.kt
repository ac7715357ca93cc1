/*
 * Keeps one process-wide settings store backed by a private SharedPreferences file and mirrored in
 * a StateFlow. Every setter validates its input and writes through update, which re-parses the
 * whole stored map, so the flow always holds what parse makes of storage rather than the raw
 * argument.
 */
package com.zalretra.toys.neuroreson

import android.content.Context
import android.content.SharedPreferences

import com.zalretra.toys.neuroreson.NeuroSettings.Companion.KEY_DEFAULT_PRESET
import com.zalretra.toys.neuroreson.NeuroSettings.Companion.KEY_DEFAULT_TIMER
import com.zalretra.toys.neuroreson.NeuroSettings.Companion.KEY_FLAVOR
import com.zalretra.toys.neuroreson.NeuroSettings.Companion.KEY_RECENT_PRESET
import com.zalretra.toys.neuroreson.NeuroSettings.Companion.KEY_RECENT_TIMER
import com.zalretra.toys.neuroreson.NeuroSettings.Companion.UNLIMITED
import com.zalretra.toys.neuroreson.player.SoundFlavor

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Reads and writes the tool's settings in one named SharedPreferences, with a
 * StateFlow mirror so the UI observes.
 */
internal class NeuroSettingsStore private constructor(
  private val prefs: SharedPreferences,
) {
  private val _settings = MutableStateFlow(NeuroSettings.parse(prefs.all))
  val settings: StateFlow<NeuroSettings> = _settings.asStateFlow()
  val current: NeuroSettings get() = _settings.value

  fun setSoundFlavor(flavor: SoundFlavor) {
    update { putString(KEY_FLAVOR, flavor.key) }
  }

  fun setDefaultPreset(id: String) {
    update {
      // A failed require throws inside the edit block, before apply, so nothing is written and the
      // flow keeps its value.
      require(presetById(id) != null) { "unknown preset: $id" }
      putString(KEY_DEFAULT_PRESET, id)
    }
  }

  fun setDefaultTimer(minutes: Int?) {
    update {
      // null passes only if TIMER_OPTIONS holds null; it is stored as -1, which parse maps back to
      // null.
      require(minutes in TIMER_OPTIONS) { "default timer not allowed: $minutes" }
      putInt(KEY_DEFAULT_TIMER, minutes ?: UNLIMITED)
    }
  }

  /** Remember the session just started (preset and timer). */
  fun setRecent(presetId: String, timerMinutes: Int?) {
    // Same session again: nothing to remember, so no SharedPreferences write.
    if (current.recent == RecentSession(presetId, timerMinutes)) return
    // These checks run before update, so an invalid call writes nothing.
    require(presetById(presetId) != null) { "unknown preset: $presetId" }
    require(timerMinutes == null || isValidTimerMinutes(timerMinutes)) {
      "invalid timer: $timerMinutes"
    }
    update {
      putString(KEY_RECENT_PRESET, presetId)
      putInt(KEY_RECENT_TIMER, timerMinutes ?: UNLIMITED)
    }
  }

  /** Edit, apply, then refresh the mirror. */
  private fun update(edit: SharedPreferences.Editor.() -> Unit) {
    val editor = prefs.edit()
    editor.edit()
    editor.apply()
    // apply updates the in-memory preferences at once, so prefs.all already includes this edit
    // while the disk write finishes in the background.
    _settings.value = NeuroSettings.parse(prefs.all)
  }

  companion object {
    private const val PREFS = "neuroreson"

    @Volatile
    private var instance: NeuroSettingsStore? = null

    /**
     * Double-checked locking creates one instance; using the application context keeps it from
     * holding an Activity.
     */
    fun of(context: Context): NeuroSettingsStore = instance ?: synchronized(this) {
      instance ?: NeuroSettingsStore(
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE),
      ).also { instance = it }
    }
  }
}
