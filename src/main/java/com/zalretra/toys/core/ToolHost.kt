/*
 * What a tool may ask of the shell: go back, open its settings or a page, and read and clear the
 * action that a launcher shortcut or launch intent asked it to run.
 */
package com.zalretra.toys.core

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable

/** The shell as a tool's screens see it. */
interface ToolHost {
    /** Pops the shell's stack, or leaves the app when nothing is left to pop. */
    fun back()

    /** Opens this tool's settings route. */
    fun openSettings()

    /** Pushes a page with the given title and body. */
    fun openPage(@StringRes title: Int, content: @Composable () -> Unit)

    /** The action pending for this tool, if a launch asked for one. */
    fun getLaunchAction(): String?

    /** Clears the pending action once the tool has run it. */
    fun consumeLaunchAction()
}
