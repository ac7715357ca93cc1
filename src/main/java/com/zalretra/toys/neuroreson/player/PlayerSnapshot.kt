/*
 * Holds one immutable reading of the player: status, preset, timer total and time left (null
 * meaning no limit), elapsed time, a wall-clock stamp, the last reason and a sequence number.
 */
package com.zalretra.toys.neuroreson.player

/** Immutable point-in-time view of the player. */
data class PlayerSnapshot(
    val status: PlayerStatus,
    val presetId: String?,
    /** Requested timer (ms) or null for ∞. */
    val timerTotalMs: Long?,
    /** Ms left; null for ∞. */
    val remainingMs: Long?,
    val elapsedMs: Long,
    val atWallMs: Long,
    val reason: Reason?,
    val seq: Int,
) {
    companion object {
        /**
         * Starting value: idle, no preset or timer, zero times, seq 0.
         */
        val IDLE =
            PlayerSnapshot(
                status = PlayerStatus.IDLE,
                presetId = null,
                timerTotalMs = null,
                remainingMs = null,
                elapsedMs = 0L,
                atWallMs = 0L,
                reason = null,
                seq = 0,
            )
    }
}
