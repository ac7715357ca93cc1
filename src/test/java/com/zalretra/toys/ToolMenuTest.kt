package com.zalretra.toys

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.zalretra.toys.core.ToolIntents
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class ToolMenuTest {
    @Test
    fun toolMenuOpensTheToolSettings() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Screen.start(ToolIntents.open(app, "neuroreson"))
        // An open menu checks its place on every frame; frames come only as the clock moves.
        ShadowChoreographer.setPaused(true)
        // The menu button is the page bar's only control without text or description but back's.
        val bar = screen.nodes().filter {
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null &&
                it.config.getOrNull(SemanticsProperties.Text) == null
        }
        bar.minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!.invoke()
        screen.settle()
        screen.tap("NeuroReson settings")
        assertTrue(screen.texts().toString(), screen.has(app.getString(com.zalretra.toys.neuroreson.R.string.nr_settings_default_preset)))
    }
}
