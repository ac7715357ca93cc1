/*
 * Turns a player snapshot taken at a wall-clock instant into live clock values. While the status
 * is PLAYING, elapsed and remaining time are extrapolated from that instant; otherwise the stored
 * values are used. Milliseconds are formatted as m:ss or h:mm:ss text. msToNextTick uses the same
 * extrapolation to find when the displayed second next changes.
 */
package com.zalretra.toys.neuroreson

import com.zalretra.toys.neuroreson.player.PlayerSnapshot
import com.zalretra.toys.neuroreson.player.PlayerStatus
import java.util.Locale
import kotlin.math.roundToInt

private const val TICK_MARGIN_MS = 5L

fun formatClock(ms: Long, roundUp: Boolean): String {
    val clamped = if (ms < 0) 0L else ms
    // Rounding up keeps a countdown from reaching 0:00 until zero. For example, 1001 ms shows 0:02
    // and 1000 ms shows 0:01.
    val nextSecond = if (roundUp) clamped + 999L else clamped
    val totalSeconds = nextSecond / 1000L
    val h = totalSeconds / 3600L
    val m = (totalSeconds % 3600L) / 60L
    val s = totalSeconds % 60L
    return if (h > 0L) {
        String.format(Locale.US, "%d:%02d:%02d", h, m, s)
    } else {
        String.format(Locale.US, "%d:%02d", m, s)
    }
}

fun remainingAt(s: PlayerSnapshot, nowWallMs: Long): Long? {
    val base = s.remainingMs ?: return null
    if (s.status != PlayerStatus.PLAYING) return base
    return (base - (nowWallMs - s.atWallMs)).coerceAtLeast(0L)
}

fun elapsedAt(s: PlayerSnapshot, nowWallMs: Long): Long {
    if (s.status != PlayerStatus.PLAYING) return s.elapsedMs
    return s.elapsedMs + (nowWallMs - s.atWallMs).coerceAtLeast(0L)
}

fun remainingFraction(s: PlayerSnapshot, nowWallMs: Long): Float? {
    val total = s.timerTotalMs ?: return null
    val remaining = remainingAt(s, nowWallMs) ?: return null
    if (total <= 0L) return 0f
    return (remaining.toFloat() / total.toFloat()).coerceIn(0f, 1f)
}

fun msToNextTick(s: PlayerSnapshot, nowWallMs: Long): Long? {
    if (s.status != PlayerStatus.PLAYING) return null
    val remaining = remainingAt(s, nowWallMs)
    val gap: Long = if (remaining != null) {
        if (remaining <= 0L) return null
        val r = remaining % 1000L
        // Waits until the remaining time crosses the next whole second, so 2500 ms left gives 500.
        // An exact multiple of 1000 waits a full second.
        if (r == 0L) 1000L else r
    } else {
        1000L - (elapsedAt(s, nowWallMs) % 1000L)
    }
    return gap + TICK_MARGIN_MS
}

fun timerMinutesOf(s: PlayerSnapshot): Int? {
    val total = s.timerTotalMs ?: return null
    return (total / 60_000.0).roundToInt()
}
