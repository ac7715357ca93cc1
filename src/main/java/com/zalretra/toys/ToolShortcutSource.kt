package com.zalretra.toys

import com.zalretra.toys.core.QuickStart

/** 한 도구가 바로가기 계획에 내민 재료 — 이름, 열기 라벨, 빠른 실행 목록. */
internal data class ToolShortcutSource(
    val toolId: String,
    val toolName: String,
    val openLabel: String,
    val quickStarts: List<QuickStart>,
)
