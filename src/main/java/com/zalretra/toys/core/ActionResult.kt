package com.zalretra.toys.core

/** Outcome of running an action. */
sealed interface ActionResult {
    /** The action asks for a screen to be opened. */
    data object OpenScreen : ActionResult
    /** Show a message with the given text. */
    data class Message(val text: String) : ActionResult
    /** Silent success. */
    data object Done : ActionResult
}
