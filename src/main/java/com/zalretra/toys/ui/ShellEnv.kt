package com.zalretra.toys.ui

import com.zalretra.toys.ShellActions
import com.zalretra.toys.ShellNav
import com.zalretra.toys.ShellSettings

/**
 * Shell environment: navigation, settings and actions bundled together.
 */
class ShellEnv(
    val nav: ShellNav,
    val settings: ShellSettings,
    val actions: ShellActions,
)
