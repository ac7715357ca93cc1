/*
 * Lifecycle states of a run; active covers starting, running and paused.
 */
package com.zalretra.toys.core

enum class RunState {
    IDLE, STARTING, RUNNING, PAUSED, ERROR;

    val active get() = this == STARTING || this == RUNNING || this == PAUSED
}
