/*
 * Produces an interleaved stereo float buffer in which each ear gets a sum of sine partials,
 * optionally amplitude-modulated at the beat rate, plus scaled pink noise. Construction fixes all
 * per-sample phase increments and amplitudes from the spec; only the phases and noise generators
 * change afterwards. For each frame, render reads the current phases, writes the left and right
 * samples, then calls advance, so output and phase stay in step.
 */
package com.zalretra.toys.neuroreson.player

import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Stereo beat tone with a selectable sound palette.
 *
 * Per ear the oscillator is a weighted sum of sine partials (fundamental + 2nd/3rd harmonic,
 * weights set by [SoundFlavor]), optionally scaled by a beat-rate AM "pulse" of depth
 * [SoundFlavor.pulseDepth], then summed with a per-ear pink-noise bed.
 *
 * Phase-continuous: [advance] after every frame, and a new synth built with `continueFrom` carries
 * over the stored phases (incl. the noise generators) so a settings change doesn't click/pop.
 */
class ToneSynth(spec: ToneSpec, sampleRate: Int, continueFrom: ToneSynth? = null) {
    // ---- coefficients: read-only functions of the spec ----
    private val flavor = spec.flavor
    private val incL = TWO_PI * spec.carrierHz / sampleRate
    /**
     * The right ear runs beatHz higher. For example, at 48000 Hz with carrier 200 and beat 10,
     * incL ≈ 0.02618 rad and incR matches 210 Hz, a 10 Hz difference between ears.
     */
    private val incR = TWO_PI * (spec.carrierHz + spec.beatHz) / sampleRate
    private val incH2L = TWO_PI * 2.0 * spec.carrierHz / sampleRate
    /**
     * Right-ear harmonics add beatHz once rather than two or three times, so each left/right
     * partial pair differs by exactly beatHz.
     */
    private val incH2R = TWO_PI * (2.0 * spec.carrierHz + spec.beatHz) / sampleRate
    private val incH3L = TWO_PI * 3.0 * spec.carrierHz / sampleRate
    private val incH3R = TWO_PI * (3.0 * spec.carrierHz + spec.beatHz) / sampleRate
    private val incPulse = TWO_PI * spec.beatHz / sampleRate   // beat-rate AM "pulse"
    private val toneAmp = BASE_AMP * flavor.loudnessGain
    private val noiseAmp = (BASE_AMP / sqrt(2.0)) * flavor.noise * flavor.loudnessGain / PinkNoise.RMS   // pink noise normalized by its RMS

    private var phaseL: Double = continueFrom?.phaseL ?: 0.0
    private var phaseR: Double = continueFrom?.phaseR ?: 0.0
    private var phaseH2L: Double = continueFrom?.phaseH2L ?: 0.0
    private var phaseH2R: Double = continueFrom?.phaseH2R ?: 0.0
    private var phaseH3L: Double = continueFrom?.phaseH3L ?: 0.0
    private var phaseH3R: Double = continueFrom?.phaseH3R ?: 0.0
    private var phasePulse: Double = continueFrom?.phasePulse ?: 0.0
    /**
     * Without a predecessor, each ear's generator is seeded from the clock, and the right ear's
     * seed is also xored with a constant.
     */
    private val noiseL: PinkNoise = continueFrom?.noiseL?.copy() ?: PinkNoise(System.nanoTime().toInt())
    private val noiseR: PinkNoise = continueFrom?.noiseR?.copy() ?: PinkNoise((System.nanoTime() xor 0x5bd1e995L).toInt())

    // ---- synthesis + render ----

    /** Render [frames] interleaved-stereo-float samples into [out] (2*frames wide). Hot loop —
     *  kept allocation-free: primitives only, the per-ear tone + noise computed inline (no pair). */
    fun render(out: FloatArray, frames: Int) {
        val depth = flavor.pulseDepth
        val h2 = flavor.harmonic2; val h3 = flavor.harmonic3
        // When both harmonic weights are zero, this skips the harmonic sine calls entirely.
        val dualH = h2 > 0 || h3 > 0
        val noiseOn = flavor.noise > 0
        for (i in 0 until frames) {
            var vL = sin(phaseL); var vR = sin(phaseR)
            if (dualH) {
                if (h2 > 0) { vL += h2 * sin(phaseH2L); vR += h2 * sin(phaseH2R) }
                if (h3 > 0) { vL += h3 * sin(phaseH3L);  vR += h3 * sin(phaseH3R) }
            }
            if (depth > 0) {
                // The gain swings between 1 - depth and 1 around a mean of 1 - depth/2. With depth
                // 0.4 it ranges from 0.6 to 1.0.
                val a = 1.0 - depth / 2.0 + (depth / 2.0) * sin(phasePulse)
                vL *= a; vR *= a
            }
            var dL = vL * toneAmp
            var dR = vR * toneAmp
            // Both generators are drawn every frame even when noise is off, so their state
            // advances regardless of noiseOn.
            val nL = noiseL.next(); val nR = noiseR.next()
            if (noiseOn) { dL += nL * noiseAmp; dR += nR * noiseAmp }
            // Left goes at index 2i and right at 2i+1, so out must hold at least 2*frames values.
            val j = i shl 1
            out[j] = dL.toFloat()
            out[j + 1] = dR.toFloat()
            advance()
        }
    }

    private fun advance() {
        phaseL = wrap(phaseL + incL); phaseR = wrap(phaseR + incR)
        phaseH2L = wrap(phaseH2L + incH2L); phaseH2R = wrap(phaseH2R + incH2R)
        phaseH3L = wrap(phaseH3L + incH3L); phaseH3R = wrap(phaseH3R + incH3R)
        phasePulse = wrap(phasePulse + incPulse)
    }

    private companion object {
        // Base tone amplitude (before loudnessGain).
        const val BASE_AMP = 0.15
        const val TWO_PI = PI * 2

        /** Phase wrap — keeps phase below 2π. */
        fun wrap(phase: Double): Double = if (phase >= TWO_PI) phase - TWO_PI else phase
    }
}
