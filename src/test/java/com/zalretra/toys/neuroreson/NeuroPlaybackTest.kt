/*
 * Plays NeuroReson through its tool actions and playback service under Robolectric, with a fixed
 * 48 kHz output rate and wired headphones plugged in. Play is refused while no headphones are
 * attached; after that the saved default preset and timer start playback. The test then moves the
 * main looper clock to watch the notification time advance, a pause hold, a permanent focus loss
 * pause playback, and the timer end it. Each action after the first reaches the service only when
 * the test passes the next started service intent to the same controller.
 */
package com.zalretra.toys.neuroreson

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioTrack
import com.zalretra.toys.core.ActionResult
import com.zalretra.toys.neuroreson.player.NeuroPlaybackService
import com.zalretra.toys.neuroreson.player.NeuroPlayer
import com.zalretra.toys.neuroreson.player.PlayerStatus
import com.zalretra.toys.neuroreson.player.Reason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Robolectric's AudioTrack reports no output sample rate; the device stand-in plays at 48 kHz. */
@Implements(AudioTrack::class)
class ShadowOutputRate : ShadowAudioTrack() {
    /**
     * AudioTrack.getNativeOutputSampleRate is static, so the shadow's version lives in a companion
     * and is marked JvmStatic.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun getNativeOutputSampleRate(streamType: Int): Int = 48000
    }
}

/** Plugs wired headphones into the device stand-in. */
fun plugHeadphones(app: Application) = shadowOf(app.getSystemService(AudioManager::class.java)).addOutputDevice(
    AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false,
)

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowOutputRate::class])
class NeuroPlaybackTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun playIsRefusedWithoutHeadphonesThenPlaysTheDefaultsWithPauseResumeAndTimerEnd() {
        assertEquals(
            ActionResult.Message(app.getString(R.string.nr_toast_headphones_required)),
            NeuroResonTool.perform(app, NeuroResonTool.ACTION_PLAY),
        )
        // A refused play starts no service.
        assertNull(shadowOf(app).nextStartedService)

        plugHeadphones(app)
        // A 15-minute default gives a total of 15 × 60,000 = 900,000 ms.
        NeuroSettingsStore.of(app).apply { setDefaultPreset("binaural-theta-6"); setDefaultTimer(15) }
        assertEquals(ActionResult.Done, NeuroResonTool.perform(app, NeuroResonTool.ACTION_PLAY))
        val service = Robolectric.buildService(NeuroPlaybackService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        // Sends the action, then delivers the service intent it started to the same service
        // instance.
        fun command(action: String) {
            NeuroResonTool.perform(app, action)
            service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        }
        NeuroPlayer.state.value.let {
            assertEquals(PlayerStatus.PLAYING, it.status)
            assertEquals("binaural-theta-6", it.presetId)
            assertEquals(15 * 60_000L, it.timerTotalMs)
        }

        // The notification's time moves while playing.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification with id 2 carries the time readout in its text.
        fun shown() = notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        val atStart = shown()
        // Five minutes of play should change that readout.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES)
        assertNotEquals(atStart, shown())
        command(NeuroResonTool.ACTION_PAUSE)
        assertEquals(NeuroPlayer.state.value.toString(), PlayerStatus.PAUSED, NeuroPlayer.state.value.status)
        // Twenty paused minutes pass the whole 15-minute timer, yet playback stays paused, so
        // paused time does not run the timer down.
        ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES)
        assertEquals(PlayerStatus.PAUSED, NeuroPlayer.state.value.status)

        command(NeuroResonTool.ACTION_RESUME)
        assertEquals(PlayerStatus.PLAYING, NeuroPlayer.state.value.status)
        // Five of 15 minutes were played, leaving 900,000 − 300,000 = 600,000 ms; the range allows
        // a few seconds of slack.
        assertEquals(true, NeuroPlayer.state.value.remainingMs!! in 590_000L..600_000L)

        // Another app takes audio focus for good: paused with a word, and Resume plays again.
        shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.audioFocusRequest
            .onAudioFocusChangeListener!!.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        // A permanent focus loss pauses and shows a toast.
        assertEquals(PlayerStatus.PAUSED, NeuroPlayer.state.value.status)
        assertEquals(app.getString(R.string.nr_toast_focus_lost), ShadowToast.getTextOfLatestToast())
        command(NeuroResonTool.ACTION_RESUME)
        assertEquals(PlayerStatus.PLAYING, NeuroPlayer.state.value.status)
        // Ten more minutes uses up the remaining 600,000 ms at most, so playback ends on its own.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES)
        assertEquals(PlayerStatus.IDLE, NeuroPlayer.state.value.status)
        // The reason records that the timer, not the user, ended it.
        assertEquals(Reason.TIMER, NeuroPlayer.state.value.reason)
    }
}
