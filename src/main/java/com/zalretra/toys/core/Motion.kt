/*
 * Builds Compose tween specs and transitions from a few shared millisecond durations. standard()
 * is the base curve, and fadeThrough, foldEnter and foldExit each call it with different durations
 * and delays. In fadeThrough the old content fades out over 90 ms, and the new content fades in
 * over 230 ms after a 90 ms delay, so the two never overlap.
 */
package com.zalretra.toys.core

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.ui.Alignment

/**
 * App-wide animation curves: durations and easings shared by transitions.
 *
 * - [fadeThrough]: fade-through transition for content changes.
 * - [surface]: a slower, softer ease-in-out curve.
 * - [foldEnter] / [foldExit]: clip-and-fade for vertical expand / collapse.
 */
object Motion {

    private const val FADE_IN = 230
    /**
     * Also used as the fade-in delay, so an incoming fade starts only when a 90 ms fade-out has
     * finished.
     */
    private const val FADE_OUT = 90
    private const val MEDIUM = 320
    private const val SURFACE = 600

    /**
     * With no arguments this gives a 320 ms FastOutSlowIn tween with no delay, which size changes
     * use.
     */
    fun <T> standard(durationMillis: Int = MEDIUM, delayMillis: Int = 0): TweenSpec<T> =
        tween(durationMillis, delayMillis, FastOutSlowInEasing)

    /** Smooth ease-in-out curve. */
    fun <T> surface(): TweenSpec<T> =
        tween(SURFACE, easing = CubicBezierEasing(0.45f, 0f, 0.55f, 1f))

    /** Fade-through transition. */
    fun <S> fadeThrough():
        (AnimatedContentTransitionScope<S>.() -> ContentTransform) = {
        (fadeIn(standard(FADE_IN, FADE_OUT)) togetherWith fadeOut(standard(FADE_OUT, 0)))
            .using(SizeTransform(clip = false) { _, _ -> standard() })
    }

    /** Vertical expand from the top with a fade-in. */
    val foldEnter: EnterTransition =
        expandVertically(animationSpec = standard(), expandFrom = Alignment.Top) +
            fadeIn(animationSpec = standard(FADE_IN, FADE_OUT))

    /**
     * The fade ends at 230 ms, so content is invisible before the 320 ms collapse finishes.
     */
    val foldExit: ExitTransition =
        shrinkVertically(animationSpec = standard(), shrinkTowards = Alignment.Top) +
            fadeOut(animationSpec = standard(FADE_IN, 0))
}
