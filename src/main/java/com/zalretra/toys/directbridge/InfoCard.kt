/*
 * The card with what a device needs to join: the network name, and the proxy server address and
 * port, each address copyable. The header action opens the network edit sheet.
 */
package com.zalretra.toys.directbridge

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun InfoCard(ssid: String, ownerAddress: String, port: Int, onEdit: () -> Unit) {
    BridgeCard {
        SectionHeader(stringResource(R.string.db_info_title), stringResource(R.string.db_info_edit), onEdit)
        SettingRow(stringResource(R.string.db_info_ssid), ssid)
        RowDivider()
        CopyRow(stringResource(R.string.db_info_server), ownerAddress)
        RowDivider()
        CopyRow(stringResource(R.string.db_info_port), port.toString())
    }
}

@Composable
private fun CopyRow(label: String, value: String) {
    val c = LocalBridgeColors.current
    val context = LocalContext.current
    val copied = stringResource(R.string.db_info_copied)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.weight(1f)) { SettingRow(label, value) }
        Text(
            stringResource(R.string.db_info_copy),
            modifier = Modifier
                .clickable {
                    context.getSystemService(ClipboardManager::class.java)!!
                        .setPrimaryClip(ClipData.newPlainText(label, value))
                    Toast.makeText(context, copied, Toast.LENGTH_SHORT).show()
                }
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = c.onTint,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
