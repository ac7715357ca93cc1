package com.zalretra.toys

/** 한 도구가 낸 후보. `actionId == null` 이면 "열기 전용" 바로가기. */
internal data class ShortcutSpec(
    val id: String,
    val toolId: String,
    val actionId: String?,
    val shortLabel: String,
    val longLabel: String,
)
