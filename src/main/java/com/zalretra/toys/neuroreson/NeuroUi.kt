/*
 * Two small Compose building blocks: a radio indicator made from two nested boxes, and a full-size
 * scrolling column that adds a bottom spacer after the caller's content. Neither keeps state of
 * its own beyond the scroll position, which is remembered in the composition.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Circular ring with a filled inner dot when selected — the radio indicator for option rows. */
@Composable
fun RadioDot(selected: Boolean, color: Color, idle: Color, modifier: Modifier = Modifier) {
    // The ring is 20dp with a 2dp circular border that takes the accent color when selected and
    // the idle color otherwise; centring lets the inner dot sit in the middle.
    Box(
        modifier =
            modifier
                .size(20.dp)
                .border(2.dp, if (selected) color else idle, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (selected) {
            // The 10dp dot is composed only while selected; clipping before the background keeps
            // the fill circular.
            Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(color))
        }
    }
}

/** Vertically scrolling page body that fills the available size. */
@Composable
fun ScrollPage(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first, then the column fills the size and scrolls, so the scroll
    // state is created and remembered here.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        content = {
            content()
            // Bottom inset: keeps the last row reachable above the navigation bar.
            Spacer(Modifier.navigationBarsPadding().height(16.dp))
        },
    )
}
