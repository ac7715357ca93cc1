package com.zalretra.toys

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.zalretra.toys.core.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ShellJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private var screen = Screen(controller.get()).also { it.settle() }
    private fun text(id: Int) = app.getString(id)
    private fun back() = screen.tap("뒤로")

    @Test
    fun toolSettingsAndPagesOpenBackPopsThemAndTheStackSurvivesRecreation() {
        screen.tap("NeuroReson")
        assertTrue(screen.texts().toString(), screen.has(text(com.zalretra.toys.neuroreson.R.string.nr_dock_idle)))
        back()
        screen.openToolSettings("NeuroReson")
        screen.tap(text(com.zalretra.toys.neuroreson.R.string.nr_terms_title))
        assertTrue(screen.texts().toString(), screen.has(text(com.zalretra.toys.neuroreson.R.string.nr_terms_body)))
        back()
        val saved = android.os.Bundle().also { controller.saveInstanceState(it) }
        val next = Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        screen = Screen(next.get()).also { it.settle() }
        assertTrue(screen.texts().toString(), screen.has("NeuroReson settings"))
        back()
        assertTrue(screen.texts().toString(), screen.has(text(R.string.settings_running_first)))
        back()
        assertTrue(screen.texts().toString(), screen.has(text(R.string.home_title)))
        next.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(next.get().isFinishing)
    }

    @Test
    fun settingsKeepThemeAndRunningFirstAndOpenTheSystemPages() {
        screen.tap(text(R.string.settings))
        screen.tap(text(R.string.theme_dark))
        screen.tap(text(R.string.settings_running_first))
        screen.tap(text(R.string.settings_notifications))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
        screen.tap(text(R.string.settings_language))
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, shadowOf(app).nextStartedActivity.action)

        val kept = ShellSettings(app.getSharedPreferences(ShellSettings.FILE, 0))
        assertEquals(ThemeMode.DARK, kept.themeMode)
        assertEquals(false, kept.runningFirst)
    }

    @Test
    fun homeOrderMovesAndHidesToolsAndKeepsIt() {
        screen.tap(text(R.string.settings))
        screen.tap(text(R.string.settings_order))
        screen.tap(text(R.string.order_move_up))
        val switches = screen.nodes().filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        switches.last().config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()
        screen.settle()

        val kept = ShellSettings(app.getSharedPreferences(ShellSettings.FILE, 0))
        assertEquals(listOf("neuroreson", "directbridge"), kept.order)
        assertEquals(setOf("directbridge"), kept.hidden)
        back()
        back()
        assertTrue(screen.texts().toString(), screen.has("NeuroReson") && !screen.has("DirectBridge"))
    }

    @Test
    fun aboutShowsVersionAndLicenceAndALinkThatNothingOpensShowsAMessage() {
        shadowOf(app).checkActivities(true)
        screen.tap(text(R.string.settings))
        screen.tap(text(R.string.settings_about))
        assertTrue(screen.texts().toString(), screen.has("Version ") && screen.has(text(R.string.license_name)))
        screen.tap(text(R.string.about_source))
        assertTrue(screen.texts().toString(), screen.has(text(R.string.link_open_failed)))
    }
}
