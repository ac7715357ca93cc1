/*
 * Adapts one tool to the shell: every call is forwarded to the shared ShellNav, and the settings
 * and launch-action calls are keyed by the toolId this host was built with.
 */
package com.zalretra.toys

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import com.zalretra.toys.core.ToolHost

/**
 * [ToolHost] 의 구현체. 도구는 이 인터페이스만 쥐고 쉘과 대화한다 — 뒤로가기, 설정,
 * 페이지 열기, 런처 바로가기 액션 소비.
 *
 * 뒤로가기는 네비 스택이 먼저 처리하고, 스택이 처리하지 못했을 때만 [exit] 로 내려간다.
 */
internal class ShellToolHost(
    private val nav: ShellNav,
    private val toolId: String,
    private val exit: () -> Unit,
) : ToolHost {

    override fun back() {
        if (!nav.back()) exit()
    }

    override fun openSettings() {
        nav.push(Route.ToolSettings(toolId))
    }

    override fun openPage(@StringRes title: Int, content: @Composable () -> Unit) {
        nav.openPage(title, content)
    }

    /**
     * Reading the action does not call consumeLaunchAction; clearing it is a separate step the
     * tool must take.
     */
    override fun getLaunchAction(): String? = nav.launchActionFor(toolId)

    override fun consumeLaunchAction() {
        nav.consumeLaunchAction(toolId)
    }
}
