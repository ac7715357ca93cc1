/*
 * Keeps a shared clock state current for as long as the player snapshot needs timed updates.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.runtime.MutableLongState
import com.zalretra.toys.neuroreson.player.PlayerSnapshot
import kotlinx.coroutines.delay

/**
 * Drives the progress clock: re-reads the wall clock on the next
 * tick the snapshot asks for (see [msToNextTick]) and stops once
 * no further tick is due.
 */
suspend fun nowTicker(now: MutableLongState, snapshot: PlayerSnapshot) {
    while (true) {
        now.longValue = System.currentTimeMillis()
        // A null delay from msToNextTick ends the loop, after the clock has been set at least
        // once.
        delay(msToNextTick(snapshot, now.longValue) ?: break)
    }
}
