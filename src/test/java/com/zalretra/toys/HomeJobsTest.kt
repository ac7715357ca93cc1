package com.zalretra.toys

import android.content.Intent
import androidx.core.content.pm.ShortcutManagerCompat
import com.zalretra.toys.core.ToolIntents
import com.zalretra.toys.directbridge.BridgeService
import com.zalretra.toys.directbridge.ShadowP2pChannel
import com.zalretra.toys.directbridge.formGroup
import com.zalretra.toys.directbridge.readyToShare
import com.zalretra.toys.neuroreson.ShadowOutputRate
import com.zalretra.toys.neuroreson.plugHeadphones
import com.zalretra.toys.neuroreson.player.NeuroPlaybackService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowP2pChannel::class, ShadowOutputRate::class], qualifiers = "w400dp-h2000dp")
class HomeJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The next intent that started [service], with any other service starts before it passed over. */
    private fun started(service: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == service.name }

    @Test
    fun homePlayAndQuickStartRunBothToolsAndTheSubtitleCountsThem() {
        plugHeadphones(app)
        readyToShare(app)
        val screen = Screen.start()
        repeat(20) { if (ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty()) screen.settle(250) }
        assertEquals(
            listOf("qs:directbridge:start", "qs:neuroreson:recent"),
            ShortcutManagerCompat.getDynamicShortcuts(app).map { it.id }.filter { it.startsWith("qs:") }.sorted(),
        )

        screen.tap("Play")
        Robolectric.buildService(NeuroPlaybackService::class.java, started(NeuroPlaybackService::class.java)).create().startCommand(0, 1)
        screen.settle()
        assertTrue(screen.texts().toString(), screen.has("1 tool running") && screen.has("Pause"))

        // The starting status animates without end; until the group forms, frames come only as
        // the clock moves.
        ShadowChoreographer.setPaused(true)
        screen.tap("Start sharing")
        Robolectric.buildService(BridgeService::class.java, started(BridgeService::class.java)).create().startCommand(0, 1)
        screen.settle(600)
        formGroup(app)
        ShadowChoreographer.setPaused(false)
        screen.settle()
        assertTrue(screen.texts().toString(), screen.has("2 tools running") && screen.has(app.getString(com.zalretra.toys.directbridge.R.string.db_status_running)))
    }

    @Test
    fun launchIntentWithAnActionRunsItAndShowsTheToolWithItsRefusal() {
        val screen = Screen.start(ToolIntents.open(app, "neuroreson", "play"))
        assertTrue(screen.texts().toString(), screen.has(app.getString(com.zalretra.toys.neuroreson.R.string.nr_toast_headphones_required)))
        assertTrue(screen.texts().toString(), screen.has(app.getString(com.zalretra.toys.neuroreson.R.string.nr_dock_idle)))
    }
}
