package com.zalretra.toys

import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import androidx.core.content.pm.ShortcutManagerCompat
import com.zalretra.toys.core.ToolIntents
import com.zalretra.toys.directbridge.BridgeService
import com.zalretra.toys.directbridge.ShadowP2pChannel
import com.zalretra.toys.directbridge.requiredPermissions
import com.zalretra.toys.neuroreson.ShadowOutputRate
import com.zalretra.toys.neuroreson.player.NeuroPlaybackService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowChoreographer
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowP2pChannel::class, ShadowOutputRate::class], qualifiers = "w400dp-h2000dp")
class HomeJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The next intent that started [service], with any other service starts before it passed over. */
    private fun started(service: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == service.name }

    @Test
    fun homePlayAndQuickStartRunBothToolsAndTheSubtitleCountsThem() {
        shadowOf(app.getSystemService(AudioManager::class.java)).addOutputDevice(
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false,
        )
        shadowOf(app).grantPermissions(*requiredPermissions())
        @Suppress("DEPRECATION") app.getSystemService(WifiManager::class.java)!!.setWifiEnabled(true)
        app.getSharedPreferences("bridge", 0).edit().putInt("port", ServerSocket(0).use { it.localPort }).commit()
        val screen = Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        repeat(20) { if (ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty()) screen.settle(250) }
        assertEquals(
            listOf("qs:directbridge:start", "qs:neuroreson:recent"),
            ShortcutManagerCompat.getDynamicShortcuts(app).map { it.id }.filter { it.startsWith("qs:") }.sorted(),
        )

        screen.tap("Play")
        Robolectric.buildService(NeuroPlaybackService::class.java, started(NeuroPlaybackService::class.java)).create().startCommand(0, 1)
        screen.settle()
        assertTrue(screen.texts().toString(), screen.has("1 tool running") && screen.has("Pause"))

        // The starting status animates without end; until the group forms, frames come only as
        // the clock moves.
        ShadowChoreographer.setPaused(true)
        screen.tap("Start sharing")
        Robolectric.buildService(BridgeService::class.java, started(BridgeService::class.java)).create().startCommand(0, 1)
        screen.settle(600)
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(
            WifiP2pManager.EXTRA_WIFI_P2P_INFO,
            WifiP2pInfo().apply { groupFormed = true; isGroupOwner = true; groupOwnerAddress = InetAddress.getLoopbackAddress() },
        ).setPackage(app.packageName))
        ShadowChoreographer.setPaused(false)
        screen.settle()
        assertTrue(screen.texts().toString(), screen.has("2 tools running") && screen.has(app.getString(com.zalretra.toys.directbridge.R.string.db_status_running)))
    }

    @Test
    fun launchIntentWithAnActionRunsItAndShowsTheToolWithItsRefusal() {
        val screen = Screen(Robolectric.buildActivity(MainActivity::class.java, ToolIntents.open(app, "neuroreson", "play")).setup().get())
        screen.settle()
        assertTrue(screen.texts().toString(), screen.has(app.getString(com.zalretra.toys.neuroreson.R.string.nr_toast_headphones_required)))
        assertTrue(screen.texts().toString(), screen.has(app.getString(com.zalretra.toys.neuroreson.R.string.nr_dock_idle)))
    }
}
