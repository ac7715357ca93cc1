/*
 * The start command (see README): launches MainActivity under Robolectric the way the launcher
 * would, optionally with a launch intent for -Dtool and -Daction, prints the screen's text and
 * saves a screenshot to target/screen.png.
 */
package com.zalretra.toys

import android.content.Intent
import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import com.zalretra.toys.core.ToolIntents
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val tool = System.getProperty("tool").orEmpty()
        val intent = if (tool.isEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
        } else {
            ToolIntents.open(RuntimeEnvironment.getApplication(), tool, System.getProperty("action")?.ifEmpty { null })
        }
        val screen = Screen.start(intent)
        screen.settle()
        val activity = screen.activity
        screen.texts().forEach(::println)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }
}
