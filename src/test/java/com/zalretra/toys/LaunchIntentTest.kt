package com.zalretra.toys

import com.zalretra.toys.core.ToolIntents
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchIntentTest {
    private fun start(toolId: String) = Screen.start(ToolIntents.open(RuntimeEnvironment.getApplication(), toolId))

    @Test
    fun launchIntentShowsTheNamedToolAndAnUnknownToolGoesHome() {
        val tool = start("neuroreson")
        assertTrue(tool.texts().toString(), tool.has("NeuroReson") && !tool.has("DirectBridge"))
        val home = start("no-such-tool")
        assertTrue(home.texts().toString(), home.has("NeuroReson") && home.has("DirectBridge"))
    }
}
