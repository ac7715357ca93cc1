/*
 * Renders the tone on its own thread and writes it to the AudioTrack in 1024-frame chunks. The
 * control methods only change flags or the staged spec under lock and then notify. The thread
 * reads them once per chunk, then renders and mixes outside the lock, scaling each frame by the
 * pause/stop envelope and the timer gain. On any exit the track is stopped and released.
 */
package com.zalretra.toys.neuroreson.player

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.util.Log
import kotlin.math.max
import kotlin.math.min

/**
 * Real-time PCM engine that renders the binaural pair. Runs a dedicated high-priority
 * thread driving a MODE_STREAM [AudioTrack]; control state is guarded by a small lock.
 * Spec changes are staged and applied between chunks with a crossfade between the old
 * and the new synth, so switching presets is click-free.
 */
class ToneEngine(private val onFailure: (Throwable) -> Unit) {

    /**
     * Latest staged spec; repeated setSpec calls before the thread checks overwrite each other, so
     * only the newest is applied.
     */
    private var pendingSpec: ToneSpec? = null
    private var stopRequested = false
    private var wantPlaying = false
    private val lock = Object()
    /**
     * Set by start and cleared by stop without joining, so the old thread may still be fading out
     * after this is null.
     */
    private var thread: Thread? = null

    /**
     * Wall-clock instant ([SystemClock.elapsedRealtime] base) at which the timer fade-out
     * ramp completes; drives a per-frame linear gain. [NO_FADE] disables it.
     */
    @Volatile
    var fadeOutEndRealtime: Long = NO_FADE

    /** Spawns the audio thread in the playing state. Call once. */
    fun start(spec: ToneSpec) {
        check(thread == null) { "engine already started" }
        synchronized(lock) {
            wantPlaying = true
            stopRequested = false
            pendingSpec = null
        }
        // The initial spec goes straight to run, so playback begins without a crossfade and fades
        // in from envelope 0.
        thread = Thread({ run(spec) }, "NeuroToneEngine").also { it.start() }
    }

    /** Stages a spec change; applied at the next chunk boundary with a crossfade. */
    fun setSpec(spec: ToneSpec) {
        synchronized(lock) {
            pendingSpec = spec
            lock.notifyAll()
        }
    }

    /** Pauses output without releasing the track. */
    fun pause() {
        synchronized(lock) {
            // Output ramps down over RAMP_DOWN_S first; the thread pauses and flushes the track
            // only once the envelope reaches 0.
            wantPlaying = false
            lock.notifyAll()
        }
    }

    fun resume() {
        synchronized(lock) {
            wantPlaying = true
            lock.notifyAll()
        }
    }

    /** Asks the audio thread to stop; it then stops and releases the track. */
    fun stop() {
        synchronized(lock) {
            stopRequested = true
            lock.notifyAll()
        }
        thread = null
    }

    private fun run(initialSpec: ToneSpec) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
        var track: AudioTrack? = null
        try {
            val sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC)
            track = createTrack(sampleRate)
            track.play()

            // At 48000 Hz: 1000 * 1024 / 48000 = 21 ms after integer truncation.
            val chunkMs = 1000L * CHUNK_FRAMES / sampleRate
            // Per-frame increments; at 48000 Hz fade-in takes 38400 frames, ramp-down 3840 and
            // crossfade 19200.
            val fadeInStep = 1f / (FADE_IN_S * sampleRate)
            val fadeOutStep = 1f / (RAMP_DOWN_S * sampleRate)
            val xfadeStep = 1f / (CROSSFADE_S * sampleRate)
            val buf = FloatArray(CHUNK_FRAMES * 2)
            val xbuf = FloatArray(CHUNK_FRAMES * 2)
            var oldSynth = ToneSynth(initialSpec, sampleRate)
            var newSynth: ToneSynth? = null
            var xfade = 0f
            var envelope = 0f

            while (true) {
                var targetEnv: Float
                synchronized(lock) {
                    // If a crossfade is still running, its incoming synth becomes the base and the
                    // newest spec crossfades over it from 0.
                    pendingSpec?.let { spec ->
                        oldSynth = newSynth ?: oldSynth
                        newSynth = ToneSynth(spec, sampleRate, continueFrom = oldSynth)
                        xfade = 0f
                        pendingSpec = null
                        logSwitch(spec, "crossfade")
                    }

                    // Stop and pause only take effect once the envelope has ramped to silence.
                    if (envelope == 0f && stopRequested) break
                    if (envelope == 0f && !wantPlaying) {
                        // Hard-pause path: silence immediately so the resume ramp is clean.
                        track.pause()
                        track.flush()
                        // wait releases the lock; the loop re-checks the flags because setSpec
                        // also notifies and wakeups can be spurious.
                        while (!wantPlaying && !stopRequested) lock.wait()
                        if (stopRequested) break
                        // A staged change may have landed while paused; apply it so we never
                        // resume old audio.
                        newSynth?.let { oldSynth = it }
                        newSynth = null
                        // Output is silent here, so a staged spec replaces the base directly with
                        // no crossfade.
                        pendingSpec?.let { spec ->
                            oldSynth = ToneSynth(spec, sampleRate, continueFrom = oldSynth)
                            logSwitch(spec, "resume")
                        }
                        pendingSpec = null
                        // Envelope is still 0, so after play the next chunks fade in over
                        // FADE_IN_S.
                        track.play()
                    }
                    // Read under lock so a chunk sees one consistent state; rendering and the
                    // blocking write run outside it.
                    targetEnv = if (wantPlaying && !stopRequested) 1f else 0f
                }
                oldSynth.render(buf, CHUNK_FRAMES)
                val mixSynth = newSynth
                mixSynth?.render(xbuf, CHUNK_FRAMES)

                // The timer fade-out gets its own per-frame linear gain composed on top of
                // the pause/stop envelope, interpolated across the chunk.
                val now = SystemClock.elapsedRealtime()
                val tGain0 = timerGain(now)
                val tGain1 = timerGain(now + chunkMs)
                for (i in 0 until CHUNK_FRAMES) {
                    // Per-frame envelope ramp.
                    envelope = if (envelope < targetEnv) {
                        min(targetEnv, envelope + fadeInStep)
                    } else {
                        max(targetEnv, envelope - fadeOutStep)
                    }
                    var l = buf[i * 2]
                    var r = buf[i * 2 + 1]
                    if (mixSynth != null) {
                        xfade = min(1f, xfade + xfadeStep)
                        l = l * (1f - xfade) + xbuf[i * 2] * xfade
                        r = r * (1f - xfade) + xbuf[i * 2 + 1] * xfade
                    }
                    // Example: envelope 1, tGain0 0.5 and tGain1 0.4979 give frame 512 a gain of
                    // about 0.499.
                    val g = envelope * (tGain0 + (tGain1 - tGain0) * i / CHUNK_FRAMES.toFloat())
                    buf[i * 2] = l * g
                    buf[i * 2 + 1] = r * g
                }
                // The incoming synth becomes the base; xfade stays at 1 until the next staged spec
                // resets it.
                if (mixSynth != null && xfade >= 1f) {
                    oldSynth = mixSynth
                    newSynth = null
                }

                // The blocking write paces the loop to playback; the size is counted in floats,
                // not bytes.
                val written = track.write(buf, 0, buf.size, AudioTrack.WRITE_BLOCKING)
                // A negative result is an error code; throwing routes it to onFailure and ends the
                // loop.
                if (written < 0) throw IllegalStateException("AudioTrack.write failed: $written")
            }
        } catch (t: Throwable) {
            onFailure(t)
        } finally {
            track?.let {
                try {
                    // stop can throw IllegalStateException on an uninitialized track; it is
                    // ignored so release still runs.
                    it.stop()
                } catch (_: IllegalStateException) {
                }
                it.release()
            }
        }
    }

    private fun logSwitch(spec: ToneSpec, how: String) {
        Log.i("NeuroPlayer", "tone ${spec.carrierHz}+${spec.beatHz}Hz ${spec.flavor} ($how)")
    }

    /** Linear timer fade-out gain at [atRealtime]; 1 when no fade is active. */
    private fun timerGain(atRealtime: Long): Float {
        val endReal = fadeOutEndRealtime
        if (endReal == NO_FADE) return 1f
        // Example: 2500 ms before the end gives 0.25; past the end it clamps to 0, and more than
        // 10 s before it clamps to 1.
        return ((endReal - atRealtime) / TIMER_FADE_MS.toFloat()).coerceIn(0f, 1f)
    }

    private fun createTrack(sampleRate: Int): AudioTrack {
        val channelMask = AudioFormat.CHANNEL_OUT_STEREO
        val encoding = AudioFormat.ENCODING_PCM_FLOAT
        val minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding)
        return AudioTrack.Builder()
            .setAudioAttributes(AUDIO_ATTRIBUTES)
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(encoding)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelMask)
                    .build(),
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            .setBufferSizeInBytes(maxOf(minBuffer * 2, CHUNK_FRAMES * 2 * 4 * 4))
            .build()
    }

    companion object {
        /** Linear fade-out duration over the final seconds of a timed session. */
        const val TIMER_FADE_MS = 10_000L

        /** Sentinel: no timer fade-out active. */
        const val NO_FADE = Long.MAX_VALUE

        // Render one chunk at a time; the track buffer holds at least four chunks.
        private const val CHUNK_FRAMES = 1024
        private const val FADE_IN_S = 0.8f
        private const val RAMP_DOWN_S = 0.08f
        private const val CROSSFADE_S = 0.4f

        val AUDIO_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()
    }
}
