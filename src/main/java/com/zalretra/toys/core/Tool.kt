/*
 * Declares what the shell needs from each tool: identity and accent, a status stream,
 * status-dependent actions, an action runner returning an ActionResult, and Compose screens that
 * receive a ToolHost. Quick starts, settings, menu rows and the start hook default to empty or
 * no-op, so a tool overrides only what it uses.
 */
package com.zalretra.toys.core

import android.content.Context
import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.Flow

/**
 * The contract every tool implements; its look in each theme comes from
 * [accent].
 */
interface Tool {
    val id: String
    val name: Int
    val icon: Int
    val accent: ToolAccent

    /**
     * Returns a Flow rather than a value, so collectors get each status change; the Context comes
     * with every call.
     */
    fun status(context: Context): Flow<ToolStatus>

    /** The actions offered for the given status. */
    fun actions(status: ToolStatus): List<ToolAction>

    /** Performs the action with the given id. */
    fun perform(context: Context, actionId: String): ActionResult

    /** The tool's main screen. */
    @Composable
    fun Screen(host: ToolHost)

    // ---- shell conveniences with defaults ----

    /** Quick-start entries; empty by default. */
    fun quickStarts(context: Context): List<QuickStart> = emptyList()

    /** Whether the shell shows a settings affordance for this tool. */
    val hasSettings: Boolean get() = false

    /** The per-tool settings body; empty by default. */
    @Composable
    fun Settings(host: ToolHost) {}

    /** Overflow-menu rows; empty by default. */
    fun menu(): List<ToolMenuItem> = emptyList()

    /** Hook called when the shell starts; does nothing by default. */
    fun onShellStart(context: Context) {}
}
