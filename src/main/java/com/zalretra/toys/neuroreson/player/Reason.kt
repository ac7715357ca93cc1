package com.zalretra.toys.neuroreson.player

/** Why playback left the Playing state. */
enum class Reason {
    /** User tap. */
    USER,
    /** Auto-stop at timer end. */
    TIMER,
    /** Headphones unplugged (becoming-noisy). */
    NOISY,
    /** Audio focus lost permanently. */
    FOCUS,
    /** Audio focus lost transiently. */
    FOCUS_TRANSIENT,
    /** Audio focus regained after a transient loss. */
    FOCUS_GAIN,
    /** Audio focus request was denied. */
    FOCUS_DENIED,
    /** Headphones disconnected. */
    HEADPHONES,
    /** User dismissed via the notification. */
    DISMISS,
    /** Swiped from Recents. */
    TASK_REMOVED,
    /** The audio engine threw. */
    ERROR,
}
