/*
 * Shows a read-only settings screen with three fields of the shared bridge state, each as a label
 * over a value. BridgeSettingsScreen collects BridgeState.state inside BridgeTheme and passes
 * plain strings to SettingRow, which takes its colors from LocalBridgeColors. Any new value on the
 * flow recomposes the rows.
 */
package com.zalretra.toys.directbridge

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalretra.toys.core.ToolHost

/**
 * Direct Bridge 설정 화면. 내용은 [host] 를 쓰지 않고 [BridgeState] 의 공유 상태만 읽는다.
 */
@Composable
fun BridgeSettingsScreen(host: ToolHost) {
    BridgeTheme {
        val state by BridgeState.state.collectAsState()
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            SettingRow("ownerAddress", state.ownerAddress)
            // clients and internet are turned into text with toString, so a count of 0 shows as
            // the text 0.
            SettingRow("clients", state.clients.toString())
            SettingRow("internet", state.internet.toString())
        }
    }
}

@Composable
internal fun SettingRow(
    label: String,
    value: String,
) {
    val colors = LocalBridgeColors.current
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        Text(label, color = colors.sub, fontSize = 12.5.sp)
        // A single line with an ellipsis keeps a long value from wrapping and changing the row
        // height.
        Text(
            value,
            color = colors.text,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
