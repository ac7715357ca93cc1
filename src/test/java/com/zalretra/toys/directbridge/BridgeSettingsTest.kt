/*
 * Edits the bridge network from the shell's tool settings: an empty suffix and a seven-character
 * password each show their error, then a valid suffix, a generated password and Save keep both
 * values in the "bridge" preferences.
 */
package com.zalretra.toys.directbridge

import com.zalretra.toys.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class BridgeSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun networkSheetShowsTheChecksGeneratesAPasswordAndKeepsTheNetwork() {
        val screen = Screen.start()
        screen.openToolSettings("DirectBridge")
        screen.tap(app.getString(R.string.db_info_edit))
        // Clearing the first field, the name suffix, gives the bad start error, and the second
        // field gets a password one short of eight.
        screen.type("")
        screen.type("1234567", field = 1)
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.db_edit_ssid_error)) && screen.has("At least 8 characters (7 now)"))

        screen.type("Den42")
        screen.tap(app.getString(R.string.db_edit_generate))
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.db_edit_password_generated)))
        screen.tap(app.getString(R.string.db_edit_save))
        // The shown network name is the suffix after the DIRECT- prefix.
        assertTrue(screen.texts().toString(), screen.has("DIRECT-Den42"))
        val kept = app.getSharedPreferences("bridge", 0).all
        assertTrue(kept.toString(), "DIRECT-Den42" in kept.values)
        // The only other stored string is taken as the generated password; single fails if there
        // is none or more than one.
        assertEquals(null, BridgeConfig.checkPassword(kept.values.filterIsInstance<String>().single { it != "DIRECT-Den42" }))
    }
}
