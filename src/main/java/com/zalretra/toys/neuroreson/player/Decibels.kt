package com.zalretra.toys.neuroreson.player

import kotlin.math.pow

/** dB → linear amplitude (0 dB → 1). Null gives 0. */
fun linear(db: Double?): Double =
    if (db == null) 0.0 else 10.0.pow(db / 20.0)
