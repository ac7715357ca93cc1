/*
 * Rebuilds the launcher's dynamic shortcuts from the given tools. Each tool's name, open label and
 * quick starts go to ShortcutPlan, and each chosen spec becomes a ShortcutInfoCompat with an icon
 * and an open intent.
 */
package com.zalretra.toys

import android.content.Context
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.zalretra.toys.core.Tool
import com.zalretra.toys.core.ToolIntents

/**
 * 동적 바로가기 갱신.
 */
object Shortcuts {

    fun refresh(context: Context, tools: List<Tool>) {
        // 제한을 넘겨 호출하면 ShortcutManagerCompat 이 예외를 던진다 — 여기서 미리 자른다.
        val max = ShortcutManagerCompat.getMaxShortcutCountPerActivity(context)
        val sources = tools.map {
            val name = context.getString(it.name)
            ToolShortcutSource(it.id, name, context.getString(R.string.shortcut_open, name), it.quickStarts(context))
        }
        // 도구별로 돌아가며 뽑되 상한([max])까지.
        val specs = ShortcutPlan.build(sources, max)
        // Every spec's toolId comes from tools, so first always finds a match; if two tools share
        // an id, the earlier one supplies the icon.
        val shortcuts = specs.map { spec ->
            val tool = tools.first { it.id == spec.toolId }
            ShortcutInfoCompat.Builder(context, spec.id)
                .setShortLabel(spec.shortLabel)
                .setLongLabel(spec.longLabel)
                // 바로가기 아이콘 = 도구 아이콘, 배경 = 도구 액센트.
                .setIcon(ShortcutIcons.adaptive(context, tool))
                .setIntent(ToolIntents.open(context, spec.toolId, spec.actionId))
                .build()
        }
        // setDynamicShortcuts replaces the whole dynamic set, so a skipped refresh leaves the
        // previous set in place.
        try {
            ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)
        } catch (_: IllegalStateException) {
            // 지금 갱신할 수 없으면 이번 갱신은 건너뛴다.
        }
    }
}
