/*
 * Lists the three outcomes a start request can report.
 */
package com.zalretra.toys.neuroreson.player

/** Outcome of a start request. */
enum class StartResult {
    STARTED,
    /** Headphones confirmation required. */
    NO_HEADPHONES,
    FAILED,
}
