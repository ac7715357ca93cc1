/*
 * Holds the fixed preset catalog, the default preset id and carrier frequency, and the
 * session-timer limits with helpers that validate minutes and convert them to milliseconds.
 */
package com.zalretra.toys.neuroreson

val PRESETS: List<Preset> = listOf(
    Preset("binaural-delta-3", Band.DELTA, 3),
    Preset("binaural-theta-6", Band.THETA, 6),
    Preset("binaural-alpha-8", Band.ALPHA, 8),
    Preset("binaural-alpha-10", Band.ALPHA, 10),
    Preset("binaural-beta-18", Band.BETA, 18),
    Preset("binaural-gamma-40", Band.GAMMA, 40),
)

/**
 * Returns null for a null or unknown id.
 */
fun presetById(id: String?): Preset? = PRESETS.firstOrNull { it.id == id }

const val DEFAULT_PRESET_ID: String = "binaural-theta-6"

/** Fixed carrier (left ear) in Hz. */
const val CARRIER_HZ: Double = 400.0

// Session timer (minutes). null = no timer.
const val TIMER_MINUTES_MIN: Int = 1
/**
 * 24 × 60 = 1440 minutes, a full day.
 */
const val TIMER_MINUTES_MAX: Int = 24 * 60
const val DEFAULT_TIMER_MINUTES: Int = 45
/**
 * The leading null is the no-timer choice, and the other entries fall within the minimum and
 * maximum.
 */
val TIMER_OPTIONS: List<Int?> = listOf(null, 15, 30, 45, 60)

/** Null (no timer) stays null; otherwise minutes→milliseconds. */
fun minutesToMs(minutes: Int?): Long? = minutes?.let { it * 60_000L }

// Display formatting: an integral Hz shows without the trailing ".0".
fun formatHz(hz: Double): String {
    // A whole value equals its rint, so 400.0 gives "400" while 406.5 is not whole and keeps
    // "406.5".
    if (hz == Math.rint(hz)) return hz.toLong().toString()
    return hz.toString()
}

/**
 * Both ends are inclusive: 1 and 1440 pass, 0 and 1441 fail.
 */
fun isValidTimerMinutes(minutes: Int): Boolean = minutes in TIMER_MINUTES_MIN..TIMER_MINUTES_MAX
