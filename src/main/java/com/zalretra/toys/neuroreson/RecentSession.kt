/*
 * Stores a session; its preset is looked up on every access and throws for unknown ids.
 */
package com.zalretra.toys.neuroreson

/** A recent session: the preset id and its timer in minutes (null = no timer). */
data class RecentSession(val presetId: String, val timerMinutes: Int?) {
    val preset: Preset get() = presetById(presetId) ?: error("unknown preset $presetId")
}
