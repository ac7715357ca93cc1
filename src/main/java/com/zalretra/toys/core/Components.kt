/*
 * Shared Compose pieces: a string placeholder filler, a stroke-icon builder, a rounded panel and
 * an animated pill button. PillButton animates its colors toward new targets and fades between
 * text values. It draws its background, layers the sheen modifier on top, and makes the whole pill
 * clickable. The sheen modifier keeps drawing while its fade alpha is above zero, and returns the
 * modifier unchanged once fully faded.
 */
package com.zalretra.toys.core

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Replaces every "{key}" with the value's toString, one pair at a time in argument order, so "Hi
 * {n}".fill("n" to 3) gives "Hi 3"; placeholders with no matching pair are left as they are.
 */
fun String.fill(vararg values: Pair<String, Any>): String = values.fold(this) { s, (k, v) -> s.replace("{$k}", v.toString()) }

/** Stroke-only icon built from SVG path data on a 24×24 viewport. */
fun strokeIcon(name: String, d: String, width: Float = 2f): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).addPath(
        pathData = addPathNodes(d),
        fill = null,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = width,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round
    ).build()

/**
 * The content description is null, so accessibility services treat the icon as decorative.
 */
@Composable
fun SmallIcon(icon: ImageVector, tint: Color, size: Dp = 20.dp) {
    Icon(icon, null, Modifier.size(size), tint)
}

/** Rounded, full-width panel surface. */
@Composable
fun Panel(modifier: Modifier = Modifier, color: Color = LocalShellColors.current.surface, content: @Composable ColumnScope.() -> Unit) {
    // Clipping comes before background, so the fill stays inside the 24dp rounded corners.
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(color),
        content = content
    )
}

/** Pill button — colors animate, and while [busy] a sheen sweeps across it. */
@Composable
fun PillButton(
    text: String,
    bg: Color,
    fg: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    sheen: Color = fg.copy(alpha = 0.3f),
    height: Dp = 54.dp,
    onClick: () -> Unit
) {
    // Both colors animate to each new target instead of jumping.
    val animBg by animateColorAsState(bg, Motion.standard(), label = "pillBg")
    val animFg by animateColorAsState(fg, Motion.standard(), label = "pillFg")
    // The clip is applied before drawBehind and sheen, so both are cut to the pill shape;
    // RoundedCornerShape(50) means 50 percent, which fully rounds the ends.
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(50))
            .drawBehind { drawRect(animBg) }
            .sheen(busy, sheen)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Keyed on the text, so a label change cross-fades instead of swapping.
        AnimatedContent(text, transitionSpec = Motion.fadeThrough(), label = "pillText") { t ->
            Text(t, color = animFg, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Sweeps a highlight across the surface while [active], fading in/out. */
@Composable
fun Modifier.sheen(active: Boolean, color: Color): Modifier {
    // The alpha runs from 0 to 1, so turning busy off fades the highlight out.
    val a by animateFloatAsState(if (active) 1f else 0f, Motion.standard(), label = "sheen")
    // Once inactive and fully faded, the infinite transition is skipped entirely.
    if (!active && a == 0f) return this
    val t = rememberInfiniteTransition("sheen")
    // Running from -0.3 to 1.3 of the width keeps the band off-screen at both ends of each 1600 ms
    // sweep.
    val x by t.animateFloat(
        initialValue = -0.3f, targetValue = 1.3f,
        animationSpec = infiniteRepeatable(tween(1600, easing = LinearEasing)),
        label = "sheenX"
    )
    return drawBehind {
        // For a width of 200 and x of 0.5, sw is 90 and center is 100, so the gradient spans 55 to
        // 145.
        val sw = size.width * 0.45f
        val center = size.width * x
        drawRect(
            brush = Brush.horizontalGradient(
                listOf(Color.Transparent, color, Color.Transparent),
                startX = center - sw / 2,
                endX = center + sw / 2
            ),
            alpha = a
        )
    }
}
