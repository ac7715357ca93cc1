/*
 * The activity builds the navigation, settings and action objects in onCreate and passes them to
 * the Compose shell. It sends launch intents either to navigation or to an external tool action.
 * The backstack is written out in onSaveInstanceState and decoded again in the next onCreate. nav
 * has to be set before handle or onSaveInstanceState runs.
 */
package com.zalretra.toys

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.zalretra.toys.core.ToolIntents
import com.zalretra.toys.ui.ShellApp
import com.zalretra.toys.ui.ShellEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 진입점 — 셸 상태를 만들어 Compose 트리에 건네고,
 *  진입 Intent를 ShellNav/ShellActions로 보낸다. */
class MainActivity : ComponentActivity() {
    private lateinit var nav: ShellNav
    private lateinit var settings: ShellSettings
    private lateinit var actions: ShellActions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 엣지-투-엣지: 시스템 바 영역까지 그린다
        enableEdgeToEdge()

        val prefs = getSharedPreferences(ShellSettings.FILE, MODE_PRIVATE)
        settings = ShellSettings(prefs)
        // 프로세스 재시작을 넘어 뒤로 계단이 살아남도록 백스택을 저장/복원한다.
        // 알 수 없는 툴 id는 건너뛴다.
        nav = ShellNav(
            Backstack.decode(savedInstanceState?.getString(STATE_STACK)) { Tools.byId(it) != null }
        )
        actions = ShellActions(this, nav)

        // 콜드 스타트의 진입 1회 처리 — 회전 등 재생성으로 툴/액션이
        // 되살아나지 않도록 저장 상태가 있으면 건너뛴다.
        if (savedInstanceState == null) handle(intent)

        val env = ShellEnv(nav, settings, actions)
        setContent {
            // ShellApp receives finish as a function reference.
            ShellApp(env, ::finish)
        }
    }

    // 이미 열린 화면 위로 재진입한 경우엔 새 intent를 여기로 받는다
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent and not the one that
        // first launched the activity.
        setIntent(intent)
        handle(intent)
    }

    // 셸이 시작될 때마다 각 툴에 알린다
    override fun onStart() {
        super.onStart()
        Tools.all.forEach { it.onShellStart(this) }
        // 런처 바로가기를 메인 스레드 밖에서 갱신한다
        lifecycleScope.launch {
            // Shortcut refresh runs on the Default dispatcher and is cancelled along with the
            // lifecycle scope.
            withContext(Dispatchers.Default) {
                Shortcuts.refresh(applicationContext, Tools.all)
            }
        }
    }

    // 프로세스 종료를 넘어 살아남도록 백스택을 저장한다
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_STACK, nav.stack.encode())
    }

    private fun handle(intent: Intent) {
        // Intents that ToolIntents.parse cannot read return early and leave navigation as it was.
        val incoming = ToolIntents.parse(intent) ?: return
        val tool = Tools.byId(incoming.toolId)
        val action = incoming.actionId
        // An unknown tool id falls back to Home, a known tool without an action is shown, and a
        // tool with an action goes to runExternal with no navigation here.
        when {
            tool == null -> nav.goHome()
            action == null -> nav.showTool(tool.id)
            else -> actions.runExternal(tool, action)
        }
    }

    private companion object {
        const val STATE_STACK = "stack"
    }
}
