/*
 * Drives the NeuroReson screen under Robolectric from a refused play without headphones through a
 * preset and custom timer, pause, resume, removing the limit and stop. Each tap that commands
 * playback only starts a service intent, so serve hands it to one playback service kept across
 * calls and settles the screen before the test reads the player state.
 */
package com.zalretra.toys.neuroreson

import android.content.Intent
import com.zalretra.toys.Screen
import com.zalretra.toys.core.ToolIntents
import com.zalretra.toys.neuroreson.player.NeuroPlaybackService
import com.zalretra.toys.neuroreson.player.NeuroPlayer
import com.zalretra.toys.neuroreson.player.PlayerStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowOutputRate::class], qualifiers = "w400dp-h1400dp")
class NeuroScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept between serve calls so that every command after the first reaches the same service
     * instance.
     */
    private var service: ServiceController<NeuroPlaybackService>? = null

    /** Lets the playback service take the intent that the screen sent. */
    private fun Screen.serve() {
        val intent: Intent = shadowOf(app).nextStartedService
        // The first intent creates the service with start id 1; later ones reuse it with id 2.
        service = service?.withIntent(intent)?.startCommand(0, 2)
            ?: Robolectric.buildService(NeuroPlaybackService::class.java, intent).create().startCommand(0, 1)
        settle()
    }

    @Test
    fun screenPicksPresetAndCustomTimerThenPlaysPausesResumesAndStops() {
        val screen = Screen.start(ToolIntents.open(app, "neuroreson"))
        screen.tap("Play")
        // Without headphones Play shows a toast and the player stays idle.
        assertEquals(app.getString(R.string.nr_toast_headphones_required), ShadowToast.getTextOfLatestToast())
        assertEquals(PlayerStatus.IDLE, NeuroPlayer.state.value.status)

        plugHeadphones(app)
        screen.tap("Peak")
        // A custom timer of 7 minutes becomes 7 × 60,000 = 420,000 ms.
        screen.tap("Custom")
        screen.type("7")
        screen.tap("OK")
        assertTrue(screen.texts().toString(), screen.has("7 min"))
        screen.tap("Play")
        screen.serve()
        NeuroPlayer.state.value.let {
            assertEquals(PlayerStatus.PLAYING, it.status)
            // The Peak choice maps to the gamma 40 preset.
            assertEquals("binaural-gamma-40", it.presetId)
            assertEquals(7 * 60_000L, it.timerTotalMs)
        }
        // With a timer the screen shows time left.
        assertTrue(screen.texts().toString(), screen.has("left"))

        screen.tap("Pause")
        screen.serve()
        assertTrue(screen.texts().toString(), screen.has("Paused"))
        // Play while paused resumes the session.
        screen.tap("Play")
        screen.serve()
        assertEquals(PlayerStatus.PLAYING, NeuroPlayer.state.value.status)
        // No limit on a playing session drops its timer, and the readout switches to time played.
        screen.tap("No limit")
        screen.serve()
        assertEquals(null, NeuroPlayer.state.value.timerTotalMs)
        assertTrue(screen.texts().toString(), screen.has("played"))
        screen.tap("Stop")
        screen.serve()
        assertEquals(PlayerStatus.IDLE, NeuroPlayer.state.value.status)
        assertTrue(screen.texts().toString(), screen.has("Ready"))
    }
}
