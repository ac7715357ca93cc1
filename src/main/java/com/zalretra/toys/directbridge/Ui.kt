/*
 * Shared Compose building blocks for the bridge screens: a parser that turns a small inline markup
 * into styled text, plus a scrolling page scaffold, section headers, cards, row dividers, note
 * boxes and number badges. Most of them read their colors from LocalBridgeColors, so they must run
 * inside a composition that provides it. A page is typically a BridgePage whose column holds
 * SectionHeader and BridgeCard pairs, with RowDivider between rows inside each card.
 */
package com.zalretra.toys.directbridge

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalretra.toys.core.Panel
import com.zalretra.toys.core.ShellIcons
import com.zalretra.toys.core.SmallIcon

// A tiny markup language for bold and accent emphasis in plain strings:
//   [text]         -> bold, brackets kept
//   「text」        -> semibold
//   {0} / {name}   -> accent-highlighted token
private val RICH_MARKUP = Regex("\\[([^\\]]+)\\]|「([^」]+)」|\\{(\\w+)\\}")

/**
 * Composable only so it can read LocalBridgeColors for the token highlight. For example, "Tap {0}
 * now" with values {"0" to "OK"} gives plain "Tap ", a highlighted " OK ", then plain " now". An
 * empty string has no matches and yields empty text.
 */
@Composable
fun richText(raw: String, values: Map<String, String> = emptyMap()): AnnotatedString {
    val c = LocalBridgeColors.current
    return buildAnnotatedString {
        // Index just past the previous match; findAll returns non-overlapping matches left to
        // right, so each gap between them is copied unstyled.
        var cursor = 0
        for (m in RICH_MARKUP.findAll(raw)) {
            append(raw.substring(cursor, m.range.first))
            when {
                // Each match fills exactly one capture group of the alternation, so checking
                // groups 1 and 2 leaves the token case for the else branch.
                m.groups[1] != null -> {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold)); append("[${m.groupValues[1]}]"); pop()
                }
                m.groups[2] != null -> {
                    pushStyle(SpanStyle(fontWeight = FontWeight.SemiBold)); append(m.groupValues[2]); pop()
                }
                else -> {
                    val key = m.groupValues[3]
                    // An unknown key shows the whole match, braces included, so a missing value
                    // stays visible instead of vanishing.
                    val show = values[key] ?: m.value
                    pushStyle(SpanStyle(color = c.onTint, fontWeight = FontWeight.SemiBold, background = c.tint))
                    // The surrounding spaces sit inside the styled span, so the tint background
                    // extends a little past the token on both sides.
                    append(" $show "); pop()
                }
            }
            // Match ranges are inclusive, so the next plain segment starts one past the last
            // matched character.
            cursor = m.range.last + 1
        }
        // Copies whatever follows the final match, or the whole string when nothing matched.
        append(raw.substring(cursor))
    }
}

/**
 * A grouped section card — the bridge's surface container. Content is a Column so
 * callers lay out their own rows/dividers.
 */
@Composable
fun BridgeCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Panel(modifier, LocalBridgeColors.current.card) {
        // The 6dp vertical padding gives the first and last rows breathing room against the card
        // edge.
        Column(Modifier.padding(vertical = 6.dp)) { content() }
    }
}

/**
 * The scrollable page scaffold with outer padding and a 12dp section gap.
 */
@Composable
fun BridgePage(content: @Composable ColumnScope.() -> Unit) {
    // Scrolling comes before the padding and navigation-bar inset, so the insets are part of the
    // scrolled content and the last section can scroll clear of the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

/** Group header above a card — small bold caption, optional action. */
@Composable
fun SectionHeader(title: String, action: String? = null, onAction: () -> Unit = {}) {
    val c = LocalBridgeColors.current
    Row(
        Modifier.fillMaxWidth().padding(start = 20.dp, top = 4.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 makes the title take all free width, pushing the optional action to the end.
        Text(
            title,
            modifier = Modifier.weight(1f).padding(vertical = 10.dp),
            color = c.sub,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // Without an action label nothing is drawn, and onAction is never invoked.
        if (action != null) {
            // Clipping before clickable keeps the press ripple rounded; padding after clickable
            // makes the whole padded area tappable.
            Text(
                action,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onAction)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                color = c.onTint,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Hairline separator between rows inside a card, inset from the start. */
@Composable
fun RowDivider(start: Dp = 20.dp) {
    // Padding is applied before fillMaxWidth, so the line starts at the inset and runs to the end
    // edge. The 20dp default matches SectionHeader's start padding.
    Box(
        Modifier
            .padding(start = start)
            .fillMaxWidth()
            .height(1.dp)
            .background(LocalBridgeColors.current.divider),
    )
}

/**
 * A quiet note box with an info icon. Callers pass pre-tinted [bg]/[fg].
 */
@Composable
fun NoteBox(text: AnnotatedString, bg: Color, fg: Color, modifier: Modifier = Modifier) {
    // Clipping precedes the background so the fill takes the rounded corners.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Top alignment plus a 1dp nudge keeps the 16dp icon level with the first 18sp text line
        // when the note wraps.
        Box(Modifier.padding(top = 1.dp), contentAlignment = Alignment.TopStart) {
            SmallIcon(ShellIcons.Info, fg, 16.dp)
        }
        Text(text, color = fg, fontSize = 12.5.sp, lineHeight = 18.sp)
    }
}

/** Number badge: filled accent circle with the number in the on-accent color. */
@Composable
fun NumberDot(n: Int) {
    val c = LocalBridgeColors.current
    // Clip then background draws a 24dp accent disc, with the number centered on it.
    Box(
        Modifier.size(24.dp).clip(CircleShape).background(c.tint),
        contentAlignment = Alignment.Center,
    ) {
        Text(n.toString(), color = c.onTint, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }
}
