/*
 * Renders the bridge tool's main screen by collecting the shared BridgeState flow and the device
 * alias flow, then laying out a page of cards and up to three bottom sheets. Every start goes
 * through tryStart, which checks sharing permission first and Wi-Fi second. A missing permission
 * opens the permission sheet, whose grant button launches the system request, and the launcher's
 * callback repeats both checks before starting the service. A start request from the host is
 * consumed once and routed through the same gate. Which sheets show is held in local remembered
 * flags and in detailKey.
 */
package com.zalretra.toys.directbridge

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalretra.toys.core.Fold
import com.zalretra.toys.core.ToolHost

@Composable
fun BridgeScreen(host: ToolHost) {
    BridgeTheme {
        val context = LocalContext.current
        val state by BridgeState.state.collectAsStateWithLifecycle()
        val wifi = rememberWifiSettings()
        var permSheet by remember { mutableStateOf(false) }
        var wifiEdit by remember { mutableStateOf(false) }
        // 장치 별칭 + 상세 시트
        val names = remember { DeviceNames.get(context) }
        val aliases by names.aliases.collectAsStateWithLifecycle()
        // Key of the device whose detail sheet is open, or null for none; the sheet appears only
        // while a device with this key is in state.devices.
        var detailKey by remember { mutableStateOf<String?>(null) }
        // Read here because stringResource works only inside a composable; both labels are passed
        // on to Devices.displayNames.
        val autoNew = stringResource(R.string.db_devices_new)
        val autoNewN = stringResource(R.string.db_devices_new_n)

        val permLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // Runs whatever the user chose in the dialog; the result map is ignored and canShare
            // is asked again, so a denial ends in a PERMISSION error instead of reopening the
            // sheet.
            when {
                !canShare(context) -> BridgeState.showError(BridgeError.PERMISSION)
                !wifiEnabled(context) -> BridgeState.showError(BridgeError.WIFI_OFF)
                else -> BridgeService.start(context)
            }
        }

        // Permission comes before Wi-Fi, so with both missing the user sees the permission sheet
        // first; the button, the error retry and the host action all use this path.
        fun tryStart() {
            if (!canShare(context)) { permSheet = true; return }
            if (!wifiEnabled(context)) { BridgeState.showError(BridgeError.WIFI_OFF); return }
            BridgeService.start(context)
        }

        // 호스트 action=start 소비 — 권한 2단계는 기존 버튼 플로우와 동일하게 처리
        val launchAction = host.getLaunchAction()
        // Keyed on the action value so a new host action re-runs it; the action is consumed before
        // tryStart runs.
        LaunchedEffect(launchAction) {
            if (host.getLaunchAction() == DirectBridgeTool.ACTION_START) {
                host.consumeLaunchAction()
                tryStart()
            }
        }

        BridgePage {
            HeroCard(
                state = state,
                onStart = { tryStart() },
                onStop = { BridgeService.stop(context) },
                onErrorAction = {
                    when (it) {
                        // Opens the system Wi-Fi panel so the user can turn Wi-Fi on.
                        BridgeError.WIFI_OFF ->
                            context.startActivity(Intent(Settings.Panel.ACTION_WIFI))
                        // Opens this app's details page in system settings, where permissions
                        // refused in the dialog can be granted by hand.
                        BridgeError.PERMISSION ->
                            context.startActivity(Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null)
                            ))
                        // 그 밖의 오류는 재시도: 다시 권한/Wi-Fi 확인 후 시작
                        else -> tryStart()
                    }
                }
            )
            // 연결된 장치 — 실행 중이고 클라이언트가 있을 때만 표시
            Fold(state.devices.takeIf { state.phase == Phase.RUNNING && it.isNotEmpty() }) { devices ->
                val display = Devices.displayNames(devices, aliases, autoNew, autoNewN)
                DevicesCard(
                    devices = devices,
                    names = display,
                    aliases = aliases,
                    onOpen = { detailKey = it.key }
                )
            }
            InfoCard(
                ssid = wifi.ssid,
                ownerAddress = state.ownerAddress,
                port = wifi.port,
                onEdit = { wifiEdit = true }
            )
            // True only while running with no clients: phase RUNNING with clients 0 gives true,
            // with clients 2 gives false.
            GuideCard(
                running = state.phase == Phase.RUNNING && state.clients == 0,
                ssid = wifi.ssid,
                ownerAddress = state.ownerAddress,
                port = wifi.port
            )
            NotesCard()
            Spacer(Modifier.height(16.dp))
        }

        if (permSheet) {
            // The grant button hides the sheet before launching the request, leaving the next step
            // to the launcher callback.
            PermissionSheet(
                onContinue = {
                    permSheet = false
                    permLauncher.launch(requiredPermissions())
                },
                onDismiss = { permSheet = false }
            )
        }

        // 장치 상세(이름 변경) — 연결이 끊기면 시트도 사라짐
        state.devices.find { it.key == detailKey }?.let { device ->
            DeviceSheet(
                device = device,
                title = Devices.displayNames(state.devices, aliases, autoNew, autoNewN)
                    .getValue(device.key),
                alias = aliases[device.key],
                onSave = { names.setAlias(device.key, it); detailKey = null },
                onDismiss = { detailKey = null }
            )
        }

        if (wifiEdit) {
            // The edit sheet gets the current settings and only a dismiss callback, which clears
            // the flag.
            WifiEditSheet(wifi = wifi, onDismiss = { wifiEdit = false })
        }
    }
}
