package com.zalretra.toys.neuroreson.player

import com.zalretra.toys.neuroreson.minutesToMs

/**
 * 타이머 분 → timerMs 규약(-1=∞).
 *
 * @param minutes 타이머 분 — `null`은 ∞(계속 재생)입니다.
 * @return 밀리초 타이머 값 — ∞면 `-1`입니다.
 */
fun timerMs(minutes: Int?): Long = minutesToMs(minutes) ?: -1L

/**
 * timerMs 규약의 복원(-1 → null = ∞).
 *
 * @param ms 밀리초 타이머 값.
 * @return 같은 밀리초 값 — 음수(∞)면 `null`입니다.
 */
fun timerMsOrNull(ms: Long): Long? = if (ms < 0) null else ms
