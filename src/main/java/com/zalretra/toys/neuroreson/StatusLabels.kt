/*
 * Holds the four playback status strings as one value; of reads each from string resources through
 * the given Context, so the labels follow that Context's configuration.
 */
package com.zalretra.toys.neuroreson

import android.content.Context

/** 재생 상태 라벨. */
data class StatusLabels(
    val idle: String,
    val remaining: String,
    val playingUnlimited: String,
    val paused: String,
) {
    companion object {
        fun of(context: Context): StatusLabels = StatusLabels(
            idle = context.getString(R.string.nr_status_idle),
            remaining = context.getString(R.string.nr_status_remaining),
            playingUnlimited = context.getString(R.string.nr_status_playing_unlimited),
            paused = context.getString(R.string.nr_status_paused),
        )
    }
}
