/*
 * Composable building blocks for settings-style screens: a top bar with a back button, bar and
 * group titles, a panel that groups rows, a standard setting row with its icon tile and divider, a
 * toggle switch and a segmented selector. Most pieces read their palette from
 * LocalShellColors.current, so they must be composed under a provider of those colors. SettingRow,
 * LeadIcon and RowDivider can stack inside the Column that SettingsGroup places in a Panel.
 */
package com.zalretra.toys.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.Motion
import com.zalretra.toys.core.Panel
import com.zalretra.toys.core.ShellIcons
import com.zalretra.toys.core.SmallIcon
import com.zalretra.toys.core.Tool

/** 셸 환경 — 제공되지 않으면 읽는 순간 실패한다 */
val LocalShell: ProvidableCompositionLocal<ShellEnv> =
    staticCompositionLocalOf { error("ShellEnv\uac00 \uc81c\uacf5\ub418\uc9c0 \uc54a\uc558\ub2e4") }

/** Tool 아이콘 칩 — 강조색 배경 위 아이콘 */
@Composable
fun ToolChip(tool: Tool, size: Dp, modifier: Modifier = Modifier) {
  // The accent is resolved against the current dark flag, so the chip's tint and icon color follow
  // the shell's light or dark palette.
  val accent = tool.accent.of(LocalShellColors.current.dark)
  // Corner radius and icon size scale with size: 40.dp gives 12.dp corners and a 22.dp icon.
  Box(
      modifier = modifier.size(size).clip(RoundedCornerShape(size * 0.30f)).background(accent.tint),
      contentAlignment = Alignment.Center) {
        // A null content description gives the icon no accessibility label of its own.
        Icon(
            painter = painterResource(tool.icon),
            contentDescription = null,
            modifier = Modifier.size(size * 0.55f),
            tint = accent.onTint)
      }
}

/**
 * Top bar with a back button, then a title slot and an actions slot in one row. Both slots get
 * RowScope, so a caller can give the title weight(1f) to push the actions to the end.
 */
@Composable
fun PageBar(
    title: @Composable RowScope.() -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
  // The 56.dp height is applied after the status-bar inset padding, so the bar grows by the inset
  // instead of its content shrinking.
  Row(
      modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).height(56.dp)
          .padding(start = 4.dp, end = 8.dp),
      verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
          Icon(
              ShellIcons.Back, contentDescription = "뒤로",
              tint = LocalShellColors.current.ink2)
        }
        // Fixed gap so the title does not touch the back button's touch target.
        Spacer(Modifier.width(4.dp))
        // Title and actions are placed in call order; without a weighted title or spacer, the
        // actions sit right after the title.
        title()
        actions()
      }
}

/** 설정 페이지 바 제목 */
@Composable
fun BarTitle(text: String, modifier: Modifier = Modifier) {
  // One line with an ellipsis, so a long title is cut off instead of wrapping inside the
  // fixed-height bar.
  val colors = LocalShellColors.current
  Text(
      text, modifier, color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold,
      overflow = TextOverflow.Ellipsis, maxLines = 1)
}

/** 설정 그룹 타이틀 */
@Composable
fun GroupTitle(text: String) {
  val colors = LocalShellColors.current
  Text(
      text = text,
      modifier = Modifier.padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 7.dp),
      color = colors.ink3,
      fontSize = 12.5.sp,
      fontWeight = FontWeight.Bold)
}

/** 설정 그룹 — Panel 안에 설정 행들이 쌓이는 묶음 */
@Composable
fun SettingsGroup(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
  // Padding is added to the caller's modifier before it reaches Panel, which insets the panel
  // 16.dp from both screen edges.
  Panel(modifier.padding(horizontal = 16.dp)) {
    // The vertical padding adds 4.dp above the first row and below the last one.
    Column(Modifier.padding(vertical = 4.dp), content = content)
  }
}

/** 항목 사이 구분선 */
@Composable
fun RowDivider() {
  // The 16.dp inset matches SettingRow's 16.dp start padding.
  HorizontalDivider(
      modifier = Modifier.padding(horizontal = 16.dp), color = LocalShellColors.current.line)
}

/**
 * 설정 행: 좌측 선택적 아이콘 + [제목/부제] … 우측 [값 텍스트] / [chevron] / [트레일링 컨트롤].
 */
@Composable
fun SettingRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    lead: (@Composable () -> Unit)? = null,
    value: String? = null,
    chevron: Boolean = false,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
  val colors = LocalShellColors.current
  // clickable is attached only when a handler is given, so rows without onClick get no ripple and
  // no button role.
  val clickableModifier =
      if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick)
      else Modifier
  // clickable comes before padding, so the whole row, padding included, is the touch and ripple
  // area. heightIn keeps one-line rows at 54.dp while rows with a subtitle can grow.
  Row(
      modifier
          .fillMaxWidth()
          .heightIn(min = 54.dp)
          .then(clickableModifier)
          .padding(start = 16.dp, end = 14.dp, top = 8.dp, bottom = 8.dp),
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      verticalAlignment = Alignment.CenterVertically) {
        if (lead != null) lead()
        // weight(1f) lets the text column take all leftover width, which pushes the value,
        // trailing control and chevron to the right edge.
        Column(Modifier.weight(1f)) {
          Text(title, color = colors.ink, fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
          if (subtitle != null) {
            Text(subtitle, color = colors.ink3, fontSize = 12.sp)
          }
        }
        // The value, trailing control and chevron appear in that order, each only when given, with
        // 12.dp between the children that are present.
        if (value != null) {
          Text(value, color = colors.ink3, fontSize = 13.sp)
        }
        trailing?.invoke()
        if (chevron) SmallIcon(ShellIcons.ChevronRight, colors.ink3, 18.dp)
      }
}

/** SettingRow 의 좌측 아이콘 타일 */
@Composable
fun LeadIcon(icon: ImageVector) {
  // An 18.dp icon in a 32.dp tile leaves 7.dp on each side.
  val colors = LocalShellColors.current
  Box(
      Modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).background(colors.surface2),
      contentAlignment = Alignment.Center) {
        SmallIcon(icon, colors.ink2, 18.dp)
      }
}

/** 셸 토글 스위치 — ON = 잉크색 채움, OFF = 투명 + 테두리 */
@Composable
fun ShellSwitch(checked: Boolean, onChange: (Boolean) -> Unit) {
  val colors = LocalShellColors.current
  // Colors are inverted when checked: a page-colored thumb on an ink track. When unchecked, the
  // track is transparent with an ink3 border and thumb.
  Switch(
      checked = checked, onCheckedChange = onChange,
      colors = SwitchDefaults.colors(
          checkedThumbColor = colors.page,
          checkedTrackColor = colors.ink,
          checkedBorderColor = colors.ink,
          uncheckedThumbColor = colors.ink3,
          uncheckedTrackColor = Color.Transparent,
          uncheckedBorderColor = colors.ink3))
}

/** 셸 분할 컨트롤 — 균등 분할, 선택 탭은 카드 위 */
@Composable
fun <T> Segmented(
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
  val colors = LocalShellColors.current
  // The outer padding comes before clip and background, so the tinted track is inset. The inner
  // 3.dp padding leaves a gutter around the tabs.
  Row(
      modifier
          .fillMaxWidth()
          .padding(start = 16.dp, end = 14.dp, top = 2.dp, bottom = 10.dp)
          .clip(RoundedCornerShape(12.dp))
          .background(colors.surface2)
          .padding(3.dp),
      verticalAlignment = Alignment.Top) {
        // Selection is tested by equality with selected. If no option equals it, no tab is
        // highlighted; if several do, all of them are.
        options.forEach { (value, label) ->
          val on = value == selected
          // 선택 상태에 따라 배경 · 글자 색을 애니메이션
          val bg by animateColorAsState(
              if (on) colors.surface else Color.Transparent, animationSpec = Motion.standard(), label = "segBg")
          val fg by animateColorAsState(
              if (on) colors.ink else colors.ink2, animationSpec = Motion.standard(), label = "segFg")
          // Each tab has weight 1f, so three options each get a third of the width. clip comes
          // before clickable, so the ripple keeps the 9.dp corners. onSelect is called even when
          // the tab is already selected.
          Box(
              Modifier.weight(1f)
                  .clip(RoundedCornerShape(9.dp))
                  .background(bg)
                  .clickable(role = Role.RadioButton) { onSelect(value) }
                  .padding(vertical = 8.dp),
              contentAlignment = Alignment.Center) {
                // The label switches to bold at once, while its color animates through fg.
                Text(
                    label, color = fg, fontSize = 12.5.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Medium)
              }
        }
      }
}
