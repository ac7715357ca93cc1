/*
 * Turns screen requests into action-tagged intents for NeuroPlaybackService and exposes the latest
 * playback snapshot as a StateFlow, which publish fills with sequence-numbered snapshots. play and
 * resume refuse to start without a headphone-style output. play, setPreset and setTimer may save
 * the recent preset and timer in NeuroSettingsStore before sending. Tone changes travel as UPDATE
 * intents with preset id, beat and flavor. Timer changes carry timerMs, where -1 means no limit.
 */
package com.zalretra.toys.neuroreson.player

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat

import com.zalretra.toys.neuroreson.NeuroSettingsStore
import com.zalretra.toys.neuroreson.CARRIER_HZ
import com.zalretra.toys.neuroreson.Preset
import com.zalretra.toys.neuroreson.presetById
import com.zalretra.toys.neuroreson.timerMinutesOf

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 화면(클라이언트)에서 [NeuroPlaybackService]를 조종하는 단일 창구.
 *
 * 시작 전 연결된 출력 장치로 헤드폰 유무를 먼저 확인한다.
 */
object NeuroPlayer {

    /**
     * Starts as IDLE and is written only by publish; setPreset, setTimer and setFlavor read the
     * preset id and timer from its current value.
     */
    private val _state = MutableStateFlow(PlayerSnapshot.IDLE)
    /** 현재 재생 상태 — [publish]가 여기에 반영한다. */
    val state: StateFlow<PlayerSnapshot> = _state.asStateFlow()

    /** seq를 매기고 [state]에 반영한 스냅샷을 돌려준다 — 발행·단조 증가 seq의 단일 지점. */
    internal fun publish(build: (seq: Int) -> PlayerSnapshot): PlayerSnapshot {
        // Incremented before the build call, so the first published snapshot gets seq 1 and each
        // later one is exactly one higher.
        seq += 1
        return build(seq).also { _state.value = it }
    }

    private var seq = 0

    fun play(context: Context, preset: Preset, timerMinutes: Int?): StartResult {
        val app = context.applicationContext
        // The headphone check comes before anything is saved, so a NO_HEADPHONES result leaves the
        // recent settings unchanged.
        if (!AudioOutputs.hasHeadphones(app)) return StartResult.NO_HEADPHONES

        val store = NeuroSettingsStore.of(app)
        // Saved before the start attempt, so the preset and timer are recorded even when the start
        // below returns FAILED.
        store.setRecent(preset.id, timerMinutes)

        // One intent carries both the tone extras and timerMs; a null timer becomes -1 through
        // timerMs.
        val intent = NeuroPlaybackService.intent(app, "com.zalretra.toys.neuroreson.player.PLAY")
            .putTone(preset, store.current.soundFlavor)
            .putExtra("timerMs", timerMs(timerMinutes))
        return try {
            // An IllegalStateException here means the system refused the foreground start; it is
            // logged and returned as FAILED instead of crashing the caller.
            ContextCompat.startForegroundService(app, intent)
            StartResult.STARTED
        } catch (e: IllegalStateException) {
            Log.w("NeuroPlayer", "start failed", e)
            StartResult.FAILED
        }
    }

    /** 일시정지 상태를 이어 재생한다. */
    fun resume(context: Context): StartResult {
        val app = context.applicationContext
        if (!AudioOutputs.hasHeadphones(app)) return StartResult.NO_HEADPHONES
        send(app, NeuroPlaybackService.intent(app, "com.zalretra.toys.neuroreson.player.RESUME"))
        return StartResult.STARTED
    }

    /**
     * No headphone check, so pausing and stopping are allowed whatever the output device.
     */
    fun pause(context: Context) {
        val app = context.applicationContext
        send(app, NeuroPlaybackService.intent(app, "com.zalretra.toys.neuroreson.player.PAUSE"))
    }

    fun stop(context: Context) {
        val app = context.applicationContext
        send(app, NeuroPlaybackService.intent(app, "com.zalretra.toys.neuroreson.player.STOP"))
    }

    /** 프리셋 변경 — UPDATE로 톤을 교체한다. */
    fun setPreset(context: Context, preset: Preset) {
        val app = context.applicationContext
        val store = NeuroSettingsStore.of(app)
        // Keeps the current timer choice alongside the new preset; the UPDATE below carries no
        // timerMs, so only the tone is replaced.
        store.setRecent(preset.id, timerMinutesOf(state.value))
        send(app, NeuroPlaybackService.intent(app, "com.zalretra.toys.neuroreson.player.UPDATE")
            .putTone(preset, store.current.soundFlavor))
    }

    /** 재생 중 타이머 변경. null = 계속 재생(∞). */
    fun setTimer(context: Context, timerMinutes: Int?) {
        val app = context.applicationContext
        // The store is written only when the current snapshot has a preset id; the timer UPDATE is
        // sent either way.
        state.value.presetId?.let { id ->
            NeuroSettingsStore.of(app).setRecent(id, timerMinutes)
        }
        val intent = NeuroPlaybackService.intent(app, "com.zalretra.toys.neuroreson.player.UPDATE")
            .putExtra("timerMs", timerMs(timerMinutes))
        send(app, intent)
    }

    /** 음색 교체 — 현재 프리셋이 없으면 아무것도 하지 않는다. */
    fun setFlavor(context: Context, flavor: SoundFlavor) {
        val app = context.applicationContext
        val preset = presetById(state.value.presetId) ?: return
        // The flavor goes to the service but is not saved, while play and setPreset read the
        // flavor from the store.
        send(app, NeuroPlaybackService.intent(app, "com.zalretra.toys.neuroreson.player.UPDATE").putTone(preset, flavor))
    }

    /** 서비스 명령 전송. 서비스 시작이 거부되면 명령을 버리고 로그만 남긴다. */
    private fun send(app: Context, intent: Intent) {
        try {
            app.startService(intent)
        } catch (e: IllegalStateException) {
            Log.w("NeuroPlayer", "command dropped: ${intent.action}", e)
        }
    }

    /**
     * The carrier is always 400.0 Hz; only the beat frequency comes from the preset, converted to
     * Double.
     */
    private fun Intent.putTone(preset: Preset, flavor: SoundFlavor): Intent =
        putExtra("presetId", preset.id)
            .putExtra("carrierHz", CARRIER_HZ)
            .putExtra("beatHz", preset.beatHz.toDouble())
            .putExtra("flavor", flavor.key)
}
