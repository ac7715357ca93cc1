package com.zalretra.toys

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun startShowsHomeWithBothTools() {
        val screen = Screen.start()
        assertTrue(screen.texts().toString(), screen.has("DirectBridge") && screen.has("NeuroReson"))
    }
}
