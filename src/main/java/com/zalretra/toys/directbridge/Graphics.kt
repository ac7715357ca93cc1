/*
 * Draws a fixed vector mark on a Compose Canvas, with optional breathing of its two concentric
 * arcs. A 400 ms tween eases pulseDepth between 0 and 1. While it is non-zero, an infinite
 * transition supplies two phase-shifted waves, and the depth blends each wave into one arc's
 * alpha. Inside the Canvas, the viewport is fitted uniformly and centred in the bounds. The arcs
 * are drawn outside a padded outline of both devices, then the framed slabs and the bridge line
 * are drawn at full alpha.
 */
package com.zalretra.toys.directbridge

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.withSave

/**
 * DirectBridge's own glyph: two antenna arcs above two device slabs and a bridge line.
 * [color] is the single mark colour. [viewport] is the region of the glyph's coordinate space
 * that is fitted into the composable bounds. [innerAlpha] scales the inner arc. [pulse] makes
 * the two arcs pulse.
 */
@Composable
fun BridgeGlyph(
    modifier: Modifier,
    color: Color,
    viewport: Rect = Rect(18f, 18f, 90f, 90f),
    innerAlpha: Float = 0.72f,
    pulse: Boolean = false,
) {
    // pulseDepth fades the pulse in and out; while it is above zero the two arcs follow two
    // independently driven waves, the second one offset in time.
    val pulseDepth by animateFloatAsState(
        targetValue = if (pulse) 1f else 0f,
        animationSpec = tween(400),
        label = "pulseDepth",
    )
    // The transition stays in composition until the fade-out brings pulseDepth to exactly 0, so
    // the arcs ease back to full alpha instead of snapping. Once the branch leaves composition its
    // remembered state is dropped, and a later pulse starts the waves again from 0.35.
    val dual = if (pulse || pulseDepth > 0f) {
        val transition = rememberInfiniteTransition(label = "pulse")
        Pair(
            transition.animateFloat(
                initialValue = 0.35f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
                label = "a1",
            ),
            transition.animateFloat(
                initialValue = 0.35f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse, StartOffset(300)),
                label = "a2",
            ),
        )
    } else {
        null
    }
    Canvas(modifier) {
        val depth = pulseDepth
        // The first wave sets the outer arc's alpha. With depth 1 and wave 0.35 it gives 1 - 0.65
        // = 0.35; with depth 0.5 it gives 0.675; with depth 0 it gives 1.
        val colorAlphaMul = if (dual != null) 1f - depth * (1f - dual.first.value) else 1f
        val antennaAlpha = if (dual != null) 1f - depth * (1f - dual.second.value) else 1f
        // The smaller ratio keeps the aspect ratio fixed. For example, a 144×72 bounds with the
        // default 72×72 viewport gives scale 1, translateX = 36 - 18 = 18 and translateY = 0 - 18
        // = -18, so viewport point (18,18) lands at (36,0).
        val scale = minOf(size.width / viewport.width, size.height / viewport.height)
        val translateX = (size.width - viewport.width * scale) / 2f - viewport.left * scale
        val translateY = (size.height - viewport.height * scale) / 2f - viewport.top * scale
        // withSave restores the canvas matrix afterwards, so the translate and scale below affect
        // only this glyph.
        drawContext.canvas.withSave {
            // The paths below are authored in viewport units; map them into the actual
            // composable bounds once so every caller gets the same mark.
            drawContext.transform.translate(translateX, translateY)
            // The translation is applied first and the scaling second, so a point maps to
            // translate + scale·x. The viewport's left edge, 18, therefore maps to 18 + 18 = 36 in
            // the example above.
            drawContext.transform.scale(scale, scale, Offset.Zero)

            // Each rectangle extends 2.4 units beyond its slab's outer edge on every side, and the
            // path serves only as a clip mask.
            val devices = Path().apply {
                addRoundRect(
                    RoundRect(
                        left = 22.6f, top = 41.6f, right = 41.4f, bottom = 71.4f,
                        cornerRadius = CornerRadius(5.8f),
                    )
                )
                addRoundRect(
                    RoundRect(
                        left = 53.6f, top = 49.6f, right = 83.4f, bottom = 70.4f,
                        cornerRadius = CornerRadius(5f),
                    )
                )
            }

            // ClipOp.Difference keeps only the parts of the arcs outside the devices, leaving a
            // 2.4-unit gap around each slab.
            withTransform({ clipPath(devices, ClipOp.Difference) }) {
                // Compose measures angles clockwise from 3 o'clock, so starting at 180 and
                // sweeping 180 draws the upper half. The centre is at (50.5, 55) and the radius is
                // 18.5.
                drawArc(
                    color = color,
                    startAngle = 180f,
                    sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(32f, 36.5f),
                    size = Size(37f, 37f),
                    alpha = colorAlphaMul,
                    style = Stroke(width = 4.4f, cap = StrokeCap.Round),
                )
                // This arc shares the centre (50.5, 55) with a radius of 11.5. At default
                // innerAlpha its dimmest point is 0.72 × 0.35 = 0.252.
                drawArc(
                    color = color,
                    startAngle = 180f,
                    sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(39f, 43.5f),
                    size = Size(23f, 23f),
                    alpha = innerAlpha * antennaAlpha,
                    style = Stroke(width = 4.4f, cap = StrokeCap.Round),
                )
            }

            val slabs = Path().apply {
                // EvenOdd makes each inner rectangle punch a hole in its outer one, leaving hollow
                // frames. The left frame is 2.2 thick except at the bottom, where it is 4.8.
                fillType = PathFillType.EvenOdd
                addRoundRect(
                    RoundRect(
                        left = 25f, top = 44f, right = 39f, bottom = 69f,
                        cornerRadius = CornerRadius(3.4f),
                    )
                )
                addRoundRect(
                    RoundRect(
                        left = 27.2f, top = 46.2f, right = 36.8f, bottom = 64.2f,
                        cornerRadius = CornerRadius(1.2f),
                    )
                )
                addRoundRect(
                    RoundRect(
                        left = 56f, top = 52f, right = 81f, bottom = 68f,
                        cornerRadius = CornerRadius(2.6f),
                    )
                )
                addRoundRect(
                    RoundRect(
                        left = 58.2f, top = 54.2f, right = 78.8f, bottom = 65.8f,
                        cornerRadius = CornerRadius(1f),
                    )
                )
            }
            // The slabs and the line are drawn outside the clip and are not faded by the pulse.
            drawPath(slabs, color = color)
            drawLine(
                color = color,
                start = Offset(53.5f, 71.5f),
                end = Offset(83.5f, 71.5f),
                strokeWidth = 4f,
                cap = StrokeCap.Round,
            )
        }
    }
}
