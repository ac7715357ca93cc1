/*
 * Builds Compose tween specs and transitions from a few shared millisecond durations. standard()
 * is the base curve, and fadeThrough, foldEnter and foldExit each call it with different durations
 * and delays. In fadeThrough the old content fades out over 90 ms, and the new content fades in
 * over 230 ms after a 90 ms delay, so the two never overlap.
 */
package com.zalretra.toys.core

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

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

/*
 * Provides two Compose containers that animate content in and out with the shared fold enter and
 * exit transitions. Fold shows one nullable value and keeps the last non-null one so the exit
 * animation still has content to draw. FoldColumn keeps a committed render order across
 * recompositions and appends new keys at the tail. It drops a departed key only once that key's
 * exit transition is idle, so surviving rows move only after the animation.
 */
@Composable
fun <T> Fold(value: T?, modifier: Modifier = Modifier, content: @Composable (T) -> Unit) {
    // Holds the last non-null value, so when value turns null the exiting content still renders.
    var held by remember { mutableStateOf(value) }
    if (value != null) held = value
    AnimatedVisibility(
        visible = value != null,
        modifier = modifier,
        enter = Motion.foldEnter,
        exit = Motion.foldExit,
    ) {
        // Null only if value has been null since the first composition, in which case nothing is
        // drawn.
        held?.let { content(it) }
    }
}

// Animates each row in and out on its own, keeping removed rows in place until
// their exit animation has finished.
@Composable
fun <T> FoldColumn(
    items: List<T>,
    keyOf: (T) -> String,
    row: @Composable (T, isNewest: Boolean) -> Unit,
) {
    val keys = items.map(keyOf)
    // Latest keys, read only after an exit finishes — so a pre-existing row's
    // dismiss can't trigger a reorder that lands mid-animation.
    val keysNow by rememberUpdatedState(keys.toSet())
    // Rows that existed from the start never fade in; only rows born later animate.
    val initialKeys = remember { keys.toSet() }
    // Every row currently in the tree, dying ones included — an exit frame outlives
    // the item's removal from `items`.
    val rowById = remember { HashMap<String, T>() }
    // Refreshed on every composition; if two items share a key, the later item wins.
    for (item in items) rowById[keyOf(item)] = item
    // The committed render order, not the keys order: a removed row keeps its place
    // while its exit runs.
    var order by remember { mutableStateOf(keys) }
    // Newly-arrived rows render at the tail immediately so they can animate in.
    val renderKeys = order + keys.filterNot { it in order }
    // Commits after composition succeeds. Example: order [a,b] and keys [b,c] give renderKeys
    // [a,b,c], and a stays until its exit ends.
    SideEffect { if (order != renderKeys) order = renderKeys }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        for (k in renderKeys) {
            key(k) {
                val state = remember { MutableTransitionState(k in initialKeys) }
                // A key that returns mid-exit flips the target back to visible, and keysNow then
                // blocks its removal.
                state.targetState = k in keys
                LaunchedEffect(state.isIdle, state.currentState) {
                    if (state.isIdle && !state.currentState && k !in keysNow) {
                        // Reorder WITHOUT the animated-out row so survivors slide up;
                        // drop its stale cache now that its exit has finished.
                        order = order - k
                        rowById.remove(k)
                    }
                }
                AnimatedVisibility(
                    visibleState = state,
                    enter = Motion.foldEnter,
                    exit = Motion.foldExit,
                ) {
                    // isNewest marks the first render key, which can be a row that is still
                    // exiting.
                    rowById[k]?.let { row(it, k == renderKeys.first()) }
                }
            }
        }
    }
}
