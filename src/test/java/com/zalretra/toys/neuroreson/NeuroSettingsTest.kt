/*
 * Sets NeuroReson's defaults from the shell's tool settings and checks that they reach the stored
 * preferences and the tool's quick start. It also opens the terms page and goes back from it to
 * the settings list.
 */
package com.zalretra.toys.neuroreson

import com.zalretra.toys.Screen
import com.zalretra.toys.neuroreson.player.SoundFlavor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class NeuroSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun settingsFromTheShellKeepPresetTimerAndSoundForTheNextStartAndOpenTheTerms() {
        val screen = Screen.start()
        screen.openToolSettings("NeuroReson")
        screen.tap("Default preset")
        screen.tap("Peak")
        screen.tap("Default timer")
        screen.tap("No limit")
        screen.tap("Rich")
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.nr_flavor_rich_desc)))

        // Reading the raw "neuroreson" preferences back through parse shows the three choices were
        // stored, not just shown.
        val kept = NeuroSettings.parse(app.getSharedPreferences("neuroreson", 0).all)
        assertEquals(NeuroSettings(SoundFlavor.RICH, "binaural-gamma-40", null), kept)
        // The single quick start is built from the new defaults, labelled with the preset and the
        // timer.
        NeuroResonTool.quickStarts(app).single().let {
            assertEquals("Peak", it.label)
            assertEquals("No limit", it.detail)
        }

        screen.tap("Terms of use")
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.nr_terms_body)))
        // The back control is found by this label; going back closes the terms and shows the
        // settings list again.
        screen.tap("뒤로")
        assertTrue(screen.texts().toString(), screen.has("Default preset") && !screen.has(app.getString(R.string.nr_terms_body)))
    }
}
