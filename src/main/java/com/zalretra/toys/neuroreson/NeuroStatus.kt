/*
 * Turns a player snapshot into the status line and progress fraction shown for the tool at a given
 * wall-clock time. Idle returns early; otherwise a timed run counts down with its fraction, and an
 * untimed one counts up.
 */
package com.zalretra.toys.neuroreson

import com.zalretra.toys.core.RunState
import com.zalretra.toys.core.ToolStatus
import com.zalretra.toys.core.fill
import com.zalretra.toys.neuroreson.player.PlayerSnapshot
import com.zalretra.toys.neuroreson.player.PlayerStatus

/**
 * The running-state line for a player snapshot: the state comes first, then a
 * time figure taken from the same snapshot.
 */
internal fun toolStatus(
  s: PlayerSnapshot,
  nowWallMs: Long,
  labels: StatusLabels,
): ToolStatus {
  if (s.status == PlayerStatus.IDLE) return ToolStatus(RunState.IDLE, labels.idle)
  // A null remaining time marks a run without a timer, which falls back to elapsed time.
  val remainingMs = remainingAt(s, nowWallMs)
  val fraction = remainingFraction(s, nowWallMs)
  if (s.status == PlayerStatus.PAUSED) {
    // Paused shows the remaining time for a timed run, elapsed time otherwise.
    val detail = remainingMs?.let { labels.remaining.fill("time" to formatClock(it, true)) }
      ?: formatClock(elapsedAt(s, nowWallMs), false)
    return ToolStatus(RunState.PAUSED, labels.paused.fill("detail" to detail), fraction)
  }
  if (remainingMs != null) {
    return ToolStatus(RunState.RUNNING, labels.remaining.fill("time" to formatClock(remainingMs, true)), fraction)
  }
  // No fraction is passed for an untimed run.
  return ToolStatus(RunState.RUNNING, labels.playingUnlimited.fill("time" to formatClock(elapsedAt(s, nowWallMs), false)))
}
