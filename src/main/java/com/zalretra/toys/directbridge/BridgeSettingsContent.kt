/*
 * Builds the settings screen from two cards: Wi‑Fi data read from rememberWifiSettings, and the
 * device aliases collected from DeviceNames. The header action sets the local editing flag, which
 * composes WifiEditSheet. The sheet's callback clears that flag. Removing an alias calls setAlias
 * with null, and the list redraws whenever the collected aliases map emits again.
 */
package com.zalretra.toys.directbridge

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Configurações: dados do Wi‑Fi (SSID e senha mascarada), editados numa folha à parte,
 * e a lista de apelidos dos dispositivos, cada um com a opção de remover.
 */
@Composable
fun BridgeSettingsContent() {
    val c = LocalBridgeColors.current
    val context = LocalContext.current
    val wifi = rememberWifiSettings()
    // Set to true only by the Wi‑Fi header action and back to false only by the sheet's callback.
    var editing by remember { mutableStateOf(false) }

    // Remembered without a key, so every recomposition reuses the instance obtained on first
    // composition.
    val deviceNames = remember { DeviceNames.get(context) }
    // Collection runs only while the lifecycle is at least STARTED, and each new map emitted
    // recomposes the list below.
    val aliases by deviceNames.aliases.collectAsStateWithLifecycle()

    BridgePage {
        BridgeCard {
            SectionHeader(
                title = stringResource(R.string.db_edit_title),
                action = stringResource(R.string.db_info_edit)
            ) { editing = true }
            SettingRow(label = stringResource(R.string.db_info_ssid), value = wifi.ssid)
            RowDivider()
            SettingRow(
                label = stringResource(R.string.db_edit_password),
                value = "•".repeat(wifi.password.length.coerceAtMost(12))
            )
        }
        BridgeCard {
            // Apelidos ordenados pelo nome; abaixo de cada um aparece a parte da chave após ':'.
            SectionHeader(title = stringResource(R.string.db_settings_devices_title))
            // When the map is empty, the loop below draws no rows, so this message is the card's
            // only content.
            if (aliases.isEmpty()) {
                Text(
                    text = stringResource(R.string.db_settings_devices_empty),
                    modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 14.dp),
                    color = c.sub,
                    fontSize = 13.5.sp,
                    lineHeight = 20.sp
                )
            }
            // Rows are sorted by alias rather than by key, and sortedBy is stable, so equal
            // aliases keep their map order.
            aliases.entries.sortedBy { it.value }.forEachIndexed { i, (key, name) ->
                if (i > 0) RowDivider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 gives the texts all width left over after the remove button, which
                    // keeps the button at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            name,
                            color = c.text,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // substringAfter returns the whole key when it has no ':', and for "a:b:c"
                        // it returns "b:c".
                        Text(
                            key.substringAfter(':'),
                            color = c.sub,
                            fontSize = 12.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // remove o apelido deste dispositivo
                    Text(
                        text = stringResource(R.string.db_settings_alias_remove),
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { deviceNames.setAlias(key, null) }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        color = c.onTint,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

    // This sits outside BridgePage and gets the same wifi state the cards read.
    if (editing) {
        WifiEditSheet(wifi) { editing = false }
    }
}
