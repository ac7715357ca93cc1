/*
 * Launch intents that open MainActivity on a tool, optionally with an action to run: made for
 * launcher shortcuts and read back when the activity starts or receives a new intent.
 */
package com.zalretra.toys.core

import android.content.Context
import android.content.Intent
import com.zalretra.toys.MainActivity

object ToolIntents {
    const val ACTION_OPEN = "com.zalretra.toys.action.OPEN_TOOL"
    private const val EXTRA_TOOL = "com.zalretra.toys.extra.TOOL"
    private const val EXTRA_ACTION = "com.zalretra.toys.extra.ACTION"

    /** What a launch intent asks for. */
    data class Launch(val toolId: String, val actionId: String?)

    fun open(context: Context, toolId: String, actionId: String? = null): Intent =
        Intent(context, MainActivity::class.java)
            .setAction(ACTION_OPEN)
            .putExtra(EXTRA_TOOL, toolId)
            .putExtra(EXTRA_ACTION, actionId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    /** Null for an intent that [open] did not make, such as the launcher's plain start. */
    fun parse(intent: Intent?): Launch? {
        if (intent?.action != ACTION_OPEN) return null
        val toolId = intent.getStringExtra(EXTRA_TOOL) ?: return null
        return Launch(toolId, intent.getStringExtra(EXTRA_ACTION))
    }
}
