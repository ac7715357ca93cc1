/*
 * Compose helpers for the bridge's network credentials. rememberWifiSettings gives a snapshot of
 * BridgeConfig that is rebuilt when its revision changes. WifiEditSheet saves edits and restarts
 * an active bridge.
 */
package com.zalretra.toys.directbridge

import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
internal fun rememberWifiSettings(): WifiSettings {
    val context = LocalContext.current
    val config = remember { BridgeConfig(context) }
    val revision by BridgeConfig.revision.collectAsStateWithLifecycle()
    // Keyed on revision, so an update through BridgeConfig produces a new snapshot.
    return remember(revision) {
        WifiSettings(config.networkName, config.passphrase, config.port)
    }
}

@Composable
internal fun WifiEditSheet(wifi: WifiSettings, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Collected so that onSave sees the current phase when deciding whether to restart.
    val state by BridgeState.state.collectAsStateWithLifecycle()
    // Resolved during composition because the onSave lambda cannot call stringResource.
    val saved = stringResource(R.string.db_edit_saved)
    EditSheet(
        name = wifi.ssid,
        password = wifi.password,
        onDismiss = onDismiss,
        onSave = { ssid, password ->
            onDismiss()
            BridgeConfig(context).update(ssid, password)
            // Restart a running or starting bridge with the new credentials.
            if (state.phase == Phase.RUNNING || state.phase == Phase.STARTING) BridgeService.restart(context)
            Toast.makeText(context, saved, Toast.LENGTH_LONG).show()
        },
    )
}
