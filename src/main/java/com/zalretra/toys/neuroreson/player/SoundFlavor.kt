/*
 * The sound palettes a user picks in NeuroReson's settings: the weights of the 2nd and 3rd
 * harmonics, the depth of the beat-rate pulse, the level of the pink-noise bed, and a gain that
 * keeps the louder palettes at about the loudness of the pure tone. key is what settings store.
 */
package com.zalretra.toys.neuroreson.player

enum class SoundFlavor(
    val key: String,
    val harmonic2: Double,
    val harmonic3: Double,
    val pulseDepth: Double,
    val noise: Double,
    val loudnessGain: Double,
) {
    PURE("pure", 0.0, 0.0, 0.0, 0.0, 1.0),
    BALANCED("balanced", 0.25, 0.0, 0.2, 0.3, 0.85),
    RICH("rich", 0.35, 0.15, 0.4, 0.6, 0.7);

    companion object {
        /** Null for a key that no flavor has. */
        fun fromKey(key: String?): SoundFlavor? = entries.firstOrNull { it.key == key }
    }
}
