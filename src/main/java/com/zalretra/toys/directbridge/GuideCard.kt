/*
 * How to join from another device, as numbered steps on an iPad tab and a Mac tab. The steps name
 * the network, server and port; while the bridge runs with no device yet, the tabs are tinted to
 * draw the eye.
 */
package com.zalretra.toys.directbridge

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GuideCard(running: Boolean, ssid: String, ownerAddress: String, port: Int) {
    val c = LocalBridgeColors.current
    var tab by remember { mutableIntStateOf(0) }
    val values = mapOf("ssid" to ssid, "server" to ownerAddress, "port" to port.toString())
    val steps = if (tab == 0) {
        listOf(R.string.db_guide_ipad_1, R.string.db_guide_ipad_2, R.string.db_guide_ipad_3)
    } else {
        listOf(R.string.db_guide_mac_1, R.string.db_guide_mac_2, R.string.db_guide_mac_3, R.string.db_guide_mac_4)
    }
    BridgeCard {
        SectionHeader(stringResource(R.string.db_guide_title))
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(12.dp))
                .background(if (running) c.tint else c.segment),
        ) {
            listOf(R.string.db_guide_tab_ipad, R.string.db_guide_tab_mac).forEachIndexed { i, label ->
                Text(
                    stringResource(label),
                    modifier = Modifier.weight(1f).clickable { tab = i }.padding(vertical = 8.dp),
                    color = if (i == tab) c.onTint else c.sub,
                    fontWeight = if (i == tab) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
            }
        }
        Column(
            Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            steps.forEachIndexed { i, step ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    NumberDot(i + 1)
                    Text(richText(stringResource(step), values), color = c.text, fontSize = 14.sp, lineHeight = 20.sp)
                }
            }
            NoteBox(
                richText(stringResource(if (tab == 0) R.string.db_guide_ipad_note else R.string.db_guide_mac_note)),
                c.noteBg, c.sub,
            )
        }
    }
}
