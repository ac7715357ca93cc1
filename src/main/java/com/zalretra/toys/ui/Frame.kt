package com.zalretra.toys.ui

import com.zalretra.toys.Route

/**
 * One level of the screen stack: the [route] in view and its [depth].
 */
data class Frame(val route: Route, val depth: Int)
