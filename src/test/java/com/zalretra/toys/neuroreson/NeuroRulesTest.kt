/*
 * Checks NeuroReson's synth output and settings parsing without Android. The synth tests render
 * one second at 48 kHz and measure single frequencies with a one-bin Fourier sum, so a tone's
 * strength in each ear can be compared with others. The parse tests feed raw preference maps and
 * compare the results with the defaults.
 */
package com.zalretra.toys.neuroreson

import com.zalretra.toys.neuroreson.player.SoundFlavor
import com.zalretra.toys.neuroreson.player.ToneSpec
import com.zalretra.toys.neuroreson.player.ToneSynth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

class NeuroRulesTest {
    private val rate = 48000

    /** One second of the synth's output for [spec], split into the left and right ear. */
    private fun render(spec: ToneSpec): Pair<DoubleArray, DoubleArray> {
        // The output is interleaved stereo, two floats per frame with left at even indexes and
        // right at odd ones; render is asked for rate frames, one second.
        val out = FloatArray(2 * rate)
        ToneSynth(spec, rate).render(out, rate)
        return DoubleArray(rate) { out[2 * it].toDouble() } to DoubleArray(rate) { out[2 * it + 1].toDouble() }
    }

    /** Amplitude of the [hz] component in one second of samples. */
    private fun level(x: DoubleArray, hz: Double): Double {
        var re = 0.0
        var im = 0.0
        x.forEachIndexed { i, v -> re += v * cos(2 * PI * hz * i / rate); im += v * sin(2 * PI * hz * i / rate) }
        // Over exactly one second, an integer-hertz sine of amplitude A sums to A × rate / 2
        // against this cos and sin pair, so the result is A; for A = 0.5 the sum is 12,000 and 2 ×
        // 12,000 / 48,000 gives 0.5.
        return 2 * hypot(re, im) / rate
    }

    @Test
    fun synthPutsTheCarrierInTheLeftEarAndCarrierPlusBeatInTheRight() {
        val preset = presetById("binaural-alpha-10")!!
        val (left, right) = render(ToneSpec(preset.leftHz, preset.beatHz.toDouble(), SoundFlavor.PURE))
        // Each ear holds its own tone at over 100 times the other ear's tone, which ToneSpec
        // derives from the left frequency and the beat.
        assertTrue(level(left, preset.leftHz) > 100 * level(left, preset.rightHz))
        assertTrue(level(right, preset.rightHz) > 100 * level(right, preset.leftHz))
        // 1500 Hz checks that the pure left channel carries nothing stray.
        assertTrue(level(left, 1500.0) < 1e-3 * level(left, preset.leftHz))
    }

    @Test
    fun synthAddsHarmonicsAndNoiseOnlyWhereTheFlavorAsksForThem() {
        val (pure, _) = render(ToneSpec(200.0, 10.0, SoundFlavor.PURE))
        val (rich, _) = render(ToneSpec(200.0, 10.0, SoundFlavor.RICH))
        // PURE has no second harmonic at 400 Hz, while RICH has one at over a fifth of the
        // fundamental.
        assertTrue(level(pure, 400.0) < 1e-3 * level(pure, 200.0))
        assertTrue(level(rich, 400.0) > 0.2 * level(rich, 200.0))
        // 1517 Hz is no multiple of 200, so it measures the noise floor, which RICH raises over
        // 100-fold.
        assertTrue(level(rich, 1517.0) > 100 * level(pure, 1517.0))
    }

    @Test
    fun parseFallsBackToDefaultsForMissingUnknownAndOutOfRangeValues() {
        val defaults = NeuroSettings()
        // The flavor and preset ids are unknown and 7 is not taken as a default timer; the whole
        // result equals a fresh NeuroSettings().
        val bad = NeuroSettings.parse(mapOf(
            NeuroSettings.KEY_FLAVOR to "loud", NeuroSettings.KEY_DEFAULT_PRESET to "nope",
            NeuroSettings.KEY_DEFAULT_TIMER to 7, NeuroSettings.KEY_RECENT_PRESET to "binaural-beta-18",
        ))
        assertEquals(defaults, bad)
        val kept = NeuroSettings.parse(mapOf(
            NeuroSettings.KEY_FLAVOR to "rich", NeuroSettings.KEY_DEFAULT_TIMER to NeuroSettings.UNLIMITED,
            NeuroSettings.KEY_RECENT_PRESET to "binaural-beta-18", NeuroSettings.KEY_RECENT_TIMER to NeuroSettings.UNLIMITED,
        ))
        assertEquals(SoundFlavor.RICH, kept.soundFlavor)
        // UNLIMITED is read back as a null timer.
        assertEquals(null, kept.defaultTimerMinutes)
        // With both recent keys present, the next start uses the recent preset and its unlimited
        // timer.
        assertEquals(RecentSession("binaural-beta-18", null), kept.startChoice())
    }
}
