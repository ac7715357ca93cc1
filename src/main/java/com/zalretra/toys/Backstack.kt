/*
 * Keeps the tool-screen history as an immutable value: push, pop and showTool each return a new
 * Backstack or null rather than changing this one. The init check makes Home the bottom of every
 * instance, so decode always rebuilds around a fresh Home.
 */
package com.zalretra.toys

/**
 * 도구 화면 이동 이력 — 순수 데이터(상태 아님, 테스트 가능).
 * 불변: 맨 아래는 항상 `Route.Home`.
 */
data class Backstack(val routes: List<Route> = listOf(Route.Home)) {
    init {
        // An empty list or one starting with a tool throws IllegalArgumentException, which is also
        // why top never fails on an empty list.
        require(routes.firstOrNull() == Route.Home) { "맨 아래는 홈이어야 한다" }
    }

    val top: Route get() = routes.last()
    val depth: Int get() = routes.size

    /** `route`를 쌓는다. 현재 화면과 같으면 그대로 둔다. */
    fun push(route: Route): Backstack =
        if (route == top) this else copy(routes = routes + route)

    /** 한 계단 돌아간다. 더 돌아갈 곳이 없으면 null. */
    fun pop(): Backstack? = if (routes.size > 1) copy(routes = routes.dropLast(1)) else null

    /**
     * 툴을 Home 바로 위에 띄운다. 이미 같은 툴이면 그대로.
     */
    fun showTool(id: String): Backstack =
        if (top == Route.Tool(id)) this else Backstack(listOf(Route.Home, Route.Tool(id)))

    /** 라우트를 한 줄씩 인코딩한다. 인코딩되지 않는 라우트는 건너뛴다. */
    fun encode(): String = routes.mapNotNull { it.encode() }.joinToString("\n")

    companion object {
        /**
         * 인코딩을 라우트로 복원한다: 읽을 수 없거나 알 수 없는 툴의 줄은 건너뛰고,
         * 맨 아래에 Home을 두며 중복된 Home은 제거한다.
         */
        fun decode(text: String?, knownTool: (String) -> Boolean): Backstack {
            val tools = (text ?: "").lines().mapNotNull { Route.decode(it, knownTool) }
            // Decoded Home lines are dropped so that only one Home stays at the bottom.
            return Backstack(listOf(Route.Home) + tools.filter { it != Route.Home })
        }
    }
}
