/*
 * Four lifecycle states: off, starting, running, or stopped by an error.
 */
package com.zalretra.toys.directbridge

enum class Phase { OFF, STARTING, RUNNING, ERROR }
