/*
 * Turns each tool's source into a queue that holds its quick-start specs and then its open spec.
 * It drains the queues one item per tool on each pass, stopping when max specs are collected or
 * every queue is empty.
 */
package com.zalretra.toys

import com.zalretra.toys.core.QuickStart

/**
 * 바로가기 선정 — 안드로이드에 의존하지 않는 순수 함수.
 *
 * 런처가 받는 동적 바로가기는 [max] 개뿐이라, 한 도구가 다 차지하면 다른 도구가 밀려난다.
 *
 * 선정 규칙 — 도구별로 차례대로 하나씩 뽑아 모으는 **라운드 로빈**:
 * - 한 도구가 제한을 다 먹는 일을 구조적으로 막는다.
 * - 후보가 전체 제한보다 적으면 다 나온다.
 *
 * 도구 내부 순서는 도구가 정한 빠른 실행 순서 그대로이고, "열기"가 마지막이다.
 */
internal object ShortcutPlan {

    /**
     * @param sources 도구별 후보 재료. 이 순서대로 돌아가며 뽑는다.
     * @return 뽑힌 바로가기, 뽑힌 순서대로.
     */
    fun build(sources: List<ToolShortcutSource>, max: Int): List<ShortcutSpec> {
        // A zero or negative limit yields no shortcuts.
        if (max <= 0) return emptyList()
        val queues = sources.map { source ->
            val actions = source.quickStarts
                .filter { it.label.isNotBlank() } // 라벨 없는 빠른 실행은 메뉴에 못 올린다
                .map {
                    // The qs: and open: prefixes keep a tool's quick-start ids apart from its open
                    // id.
                    ShortcutSpec(
                        id = "qs:${source.toolId}:${it.id}",
                        toolId = source.toolId,
                        actionId = it.actionId,
                        shortLabel = it.label,
                        longLabel = "${it.label} · ${source.toolName}",
                    )
                }
            val open = ShortcutSpec(
                id = "open:${source.toolId}",
                toolId = source.toolId,
                actionId = null,
                shortLabel = source.toolName,
                longLabel = source.openLabel,
            )
            ArrayDeque(actions + open) // 그 도구의 "열기"는 항상 마지막
        }
        val out = LinkedHashMap<String, ShortcutSpec>()
        // For example, take max 4, tool A with quick starts a1 and a2, and tool B with none. Pass
        // 1 takes a1 and B-open, pass 2 takes a2, and pass 3 takes A-open, which gives four.
        while (out.size < max && queues.any { it.isNotEmpty() }) {
            for (queue in queues) {
                val next = queue.removeFirstOrNull()
                if (next != null && out.size < max) out.putIfAbsent(next.id, next) // 혹시 겹쳐도 한 번만
            }
        }
        return out.values.toList()
    }
}
