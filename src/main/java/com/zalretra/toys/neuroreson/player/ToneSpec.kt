package com.zalretra.toys.neuroreson.player

/** Everything the synth needs to start rendering. */
data class ToneSpec(
    val carrierHz: Double,
    val beatHz: Double,
    val flavor: SoundFlavor,
)
