/*
 * Draws a tool's icon in white over its light accent color on a square bitmap scaled to screen
 * density, then wraps it as an adaptive icon; Shortcuts.refresh calls this once for each chosen
 * shortcut.
 */
package com.zalretra.toys

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import com.zalretra.toys.core.Tool

/**
 * 런처 바로가기 아이콘 생성.
 *
 * 도구의 액센트 색을 배경으로 깔고 흰 도구 아이콘을 그 위 가운데에 놓은
 * 적응형 비트맵을 만든다.
 */
internal object ShortcutIcons {

    /** 적응형 아이콘 비트맵 한 변(dp). */
    private const val CANVAS_DP = 108f

    /** 전경(도구 아이콘 글리프)의 한 변(dp). */
    private const val GLYPH_DP = 46f

    fun adaptive(context: Context, tool: Tool): IconCompat {
        val density = context.resources.displayMetrics.density
        val size = (CANVAS_DP * density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 배경 = 도구 액센트. 전체를 채워 적응형 마스크(원·스퀴클 등)에 어떤 모양이 와도 안 비게 한다.
        canvas.drawColor(tool.accent.light.solid.toArgb())

        // A missing icon resource throws IllegalStateException here, and the try in
        // Shortcuts.refresh does not cover this call; mutate keeps the tint off other users of
        // that drawable.
        val drawable = checkNotNull(ContextCompat.getDrawable(context, tool.icon)) {
            "도구 아이콘이 없다: ${tool.id}"
        }.mutate()
        // 액센트 위라 흰색으로 올린다.
        drawable.setTint(Color.WHITE)

        // 전경을 정중앙, GLYPH_DP 폭으로. 비트맵이 정사각형이니 상하좌우 여백이 같다.
        val inset = ((CANVAS_DP - GLYPH_DP) / 2 * density).toInt()
        // At density 2.0 the size is 216 px and the inset 62 px, so the bounds run from 62 to 154
        // and the glyph is 92 px.
        drawable.setBounds(inset, inset, size - inset, size - inset)
        drawable.draw(canvas)

        return IconCompat.createWithAdaptiveBitmap(bitmap)
    }
}
