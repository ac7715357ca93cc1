/*
 * Test helper: reads and taps the Compose screen of a running activity through its semantics tree,
 * letting Robolectric's main looper run between steps.
 */
package com.zalretra.toys

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import androidx.compose.ui.text.AnnotatedString
import java.util.concurrent.TimeUnit

class Screen(val activity: Activity) {
    companion object {
        /** Starts MainActivity, as the launcher does or with [intent], and lets its first screen settle. */
        fun start(intent: Intent? = null) =
            Screen(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()).also { it.settle() }
    }


    fun settle(ms: Long = 1500) {
        repeat((ms / 16).toInt()) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
    }

    private fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Open popups (menus), which Compose adds as windows of their own. */
    private fun popups(): List<View> =
        (WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<*>)
            .filterIsInstance<View>().filter { it.javaClass.simpleName == "PopupLayout" }

    /** The activity's window, an open dialog's and open popups'. */
    fun nodes(): List<SemanticsNode> =
        (roots(activity.window.decorView) + ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::roots).orEmpty() + popups().flatMap(::roots)).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.ContentDescription)).flatten()

    /** Every text on the screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun has(text: String): Boolean = texts().any { it.contains(text) }

    /** Taps the clickable node with [text], or else one whose text contains it. */
    fun tap(text: String) {
        val clickable = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        val node = (clickable.lastOrNull { n -> n.texts().any { it == text } } ?: clickable.lastOrNull { n -> n.texts().any { it.contains(text) } })
            ?: throw AssertionError("nothing to tap with \"$text\" in ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Goes from Home through Settings to the settings of the tool named [tool]. */
    fun openToolSettings(tool: String) {
        tap(activity.getString(R.string.settings))
        tap(tool)
    }

    /** Types [text] into the text field at [field], in screen order. */
    fun type(text: String, field: Int = 0) {
        nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }[field].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }
}
