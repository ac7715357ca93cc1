/*
 * Holds the settings carried between sessions and rebuilds them from a raw key-value snapshot.
 * parse checks each stored value's type and validity and falls back to the defaults field by
 * field, so a bad or missing entry never fails the load; startChoice then prefers a restored
 * recent session over those defaults.
 */
package com.zalretra.toys.neuroreson

import com.zalretra.toys.neuroreson.player.SoundFlavor

/**
 * What the tool carries between sessions.
 *
 * [recent] is the session most recently started; null until something has started.
 * The three defaults are what [startChoice] offers when nothing has been started yet.
 */
internal data class NeuroSettings(
  val soundFlavor: SoundFlavor = SoundFlavor.BALANCED,
  val defaultPresetId: String = DEFAULT_PRESET_ID,
  val defaultTimerMinutes: Int? = DEFAULT_TIMER_MINUTES,
  val recent: RecentSession? = null,
) {
  /** Recent session, or what the strip offers before any start. */
  fun startChoice(): RecentSession = recent ?: RecentSession(defaultPresetId, defaultTimerMinutes)

  companion object {
    /** Keys in the shared key-value preferences. */
    const val KEY_FLAVOR = "soundFlavor"
    const val KEY_DEFAULT_PRESET = "defaultPresetId"
    const val KEY_DEFAULT_TIMER = "defaultTimerMinutes"

    const val KEY_RECENT_PRESET = "recentPresetId"
    const val KEY_RECENT_TIMER = "recentTimerMinutes"

    /** Stored timer value meaning "no timer". */
    const val UNLIMITED = -1

    /** Parse a shared key-value snapshot; nulls and unknowns fall back to the defaults. */
    fun parse(values: Map<String, *>): NeuroSettings {
      // A default instance supplies every fallback value.
      val default = NeuroSettings()

      // Missing or non-Int values and Ints outside TIMER_OPTIONS give 45; a stored -1 gives null,
      // so an unlimited default timer survives a reload.
      fun savedTimer(key: String): Int? = when (val raw = values[key]) {
        null -> default.defaultTimerMinutes
        is Int -> when (raw) {
          UNLIMITED -> null

          in TIMER_OPTIONS -> raw

          else -> default.defaultTimerMinutes
        }

        else -> default.defaultTimerMinutes
      }

      fun savedPresetId(key: String): String? =
        (values[key] as? String)?.takeIf { id -> presetById(id) != null }

      val recentPreset = savedPresetId(KEY_RECENT_PRESET)
      val recentTimer = values[KEY_RECENT_TIMER] as? Int
      // Three outcomes: null means the recent timer is missing or invalid, Optional(null) a saved
      // unlimited timer, Optional(n) a valid one, checked by isValidTimerMinutes rather than
      // TIMER_OPTIONS.
      val recentTimerState = when (recentTimer) {
        null -> null

        UNLIMITED -> Optional(null)

        else -> if (isValidTimerMinutes(recentTimer)) Optional(recentTimer) else null
      }

      return NeuroSettings(
        soundFlavor = SoundFlavor.fromKey(values[KEY_FLAVOR] as? String) ?: default.soundFlavor,
        defaultPresetId = (values[KEY_DEFAULT_PRESET] as? String)
          ?.takeIf { id -> presetById(id) != null }
          ?: default.defaultPresetId,
        defaultTimerMinutes = savedTimer(KEY_DEFAULT_TIMER),
        recent = if (recentPreset != null && recentTimerState != null) {
          RecentSession(recentPreset, recentTimerState.value)
        } else {
          null
        },
      )
    }

    /** Tells a saved unlimited timer apart from a missing or invalid one. */
    private class Optional(val value: Int?)
  }
}
