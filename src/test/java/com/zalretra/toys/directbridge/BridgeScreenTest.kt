/*
 * Drives the DirectBridge screen through a whole session under Robolectric: the permission
 * explanation and refusal, the Wi-Fi-off error, a start, renaming a connected phone, and stopping.
 * The bridge service never runs by itself here, so after each tap that sends it an intent the test
 * hands the next started service intent to a ServiceController. The group forms only when the test
 * broadcasts it with one client, which is what puts a device row on screen.
 */
package com.zalretra.toys.directbridge

import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import com.zalretra.toys.Screen
import com.zalretra.toys.core.ToolIntents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowP2pChannel::class], qualifiers = "w400dp-h2000dp")
class BridgeScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun Screen.waitFor(text: String) {
        // Up to 20 rounds of 250 ms each, about five seconds of clock, before failing with every
        // text seen.
        repeat(20) { if (has(text)) return; settle(250) }
        throw AssertionError("no \"$text\" in ${texts()}")
    }

    @Test
    fun screenAsksForPermissionsShowsTheirRefusalAndWifiOffThenSharesRenamesADeviceAndStops() {
        // Wi-Fi starts off so that, once permissions are granted, Start stops at the Wi-Fi error.
        @Suppress("DEPRECATION") app.getSystemService(WifiManager::class.java)!!.setWifiEnabled(false)
        // The relay's port is stored under "port" in the "bridge" preferences, taken from a socket
        // just freed so the bind cannot clash.
        app.getSharedPreferences("bridge", 0).edit().putInt("port", ServerSocket(0).use { it.localPort }).commit()
        val screen = Screen.start(ToolIntents.open(app, "directbridge"))
        val activity = screen.activity

        screen.tap("Start")
        // The first Start shows an explanation before any system request.
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.db_perm_title)))
        screen.tap(app.getString(R.string.db_perm_continue))
        val asked = shadowOf(activity).lastRequestedPermission
        // Continue asks for exactly the bridge's required permissions.
        assertEquals(requiredPermissions().toList(), asked.requestedPermissions.toList())
        // Robolectric shows no dialog, so the test answers the request itself with every
        // permission denied.
        @Suppress("DEPRECATION") activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )
        screen.settle()
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.db_err_permission_title)))
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.tap("Start")
        // With permissions granted, the next check in line is Wi-Fi.
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.db_err_wifi_off_title)))

        @Suppress("DEPRECATION") app.getSystemService(WifiManager::class.java)!!.setWifiEnabled(true)
        // While starting, the glyph pulses without end; until the group forms, frames come only
        // as the clock moves.
        ShadowChoreographer.setPaused(true)
        // This Start only sends an intent; the next line builds the service from it.
        screen.tap("Start")
        val service = Robolectric.buildService(BridgeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        screen.settle(600)
        val phone = WifiP2pDevice().apply { deviceName = "Pixel 7"; deviceAddress = "02:11:22:33:44:55" }
        // The group has this phone as owner and the Pixel 7 as its one client.
        formGroup(app, WifiP2pGroup().apply { setIsGroupOwner(true); addClient(phone) })
        // Frames resume so the device list can be drawn.
        ShadowChoreographer.setPaused(false)
        screen.waitFor("Pixel 7")
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.db_hero_on_title)))

        // Tapping the device row opens a name field.
        screen.tap("Pixel 7")
        screen.type("Den laptop")
        screen.tap(app.getString(R.string.db_device_save))
        screen.waitFor("Den laptop")
        // Exactly one alias is kept, the one just typed.
        assertEquals("Den laptop", DeviceNames.get(app).aliases.value.values.single())

        // While sharing, the hero button stops it; the stop intent reaches the same service as
        // start id 2.
        screen.tap(app.getString(R.string.db_hero_on_button))
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        screen.settle()
        assertEquals(Phase.OFF, BridgeState.state.value.phase)
        assertTrue(screen.texts().toString(), screen.has(app.getString(R.string.db_hero_off_title)))
    }
}
