/*
 * Builds the home grid in three steps: the saved user order is cleaned up and new tools are added
 * after it, hidden tools are removed, and running tools can be pulled to the front. move returns
 * an edited copy of an id list and leaves the input unchanged.
 */
package com.zalretra.toys

/**
 * 홈 그리드 정렬/필터 — 순수 규칙(상태 아님, 테스트 가능).
 * 사용자 순서는 ids 목록으로 저장하되 저장된 순서에 없는 툴은 뒤에 붙인다.
 */
object HomeLayout {
    /** 새 id를 뒤에 붙인 정렬 목록 */
    fun ordered(toolIds: List<String>, saved: List<String>): List<String> {
        val known = toolIds.toSet()
        // Saved ids for tools that no longer exist, and repeated ids, are dropped: toolIds [a,b,c]
        // with saved [c,x,c] gives kept [c] and the result [c,a,b].
        val kept = saved.filter { it in known }.distinct()
        return kept + toolIds.filterNot { it in kept }
    }

    /** 보이는 목록. runningFirst면 실행 중 툴을 앞으로 뽑는다. */
    fun arrange(
        toolIds: List<String>,
        saved: List<String>,
        hidden: Set<String>,
        runningFirst: Boolean,
        running: Set<String>,
    ): List<String> {
        val visible = ordered(toolIds, saved).filterNot { it in hidden }
        if (!runningFirst) return visible
        // partition keeps the saved order inside both the running and the other group.
        val (on, rest) = visible.partition { it in running }
        return on + rest
    }

    /** ids에서 id를 delta만큼 밀어 새 목록 — 경계/미존재면 원본 그대로 */
    fun move(ids: List<String>, id: String, delta: Int): List<String> {
        val from = ids.indexOf(id)
        if (from < 0) return ids
        // A delta that goes too far is clamped to the ends: index 1 with delta -5 moves to 0.
        val to = (from + delta).coerceIn(0, ids.lastIndex)
        if (to == from) return ids
        return ids.toMutableList().also { it.add(to, it.removeAt(from)) }
    }
}
