package com.zalretra.toys.ui

import com.zalretra.toys.core.Tool
import com.zalretra.toys.core.ToolStatus

/** A tool together with its current status. */
data class RunningItem(val tool: Tool, val status: ToolStatus)
