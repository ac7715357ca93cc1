package com.zalretra.toys.directbridge

import android.app.Application
import android.content.Intent
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import com.zalretra.toys.core.ActionResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Robolectric's P2P channel has no connection to the framework behind it, so closing it does nothing. */
@Implements(WifiP2pManager.Channel::class)
class ShadowP2pChannel {
    @Implementation
    fun close() {}
}

/** Grants the bridge's permissions, turns Wi-Fi on and gives the relay a free port, which it returns. */
fun readyToShare(app: Application): Int {
    shadowOf(app).grantPermissions(*requiredPermissions())
    @Suppress("DEPRECATION") app.getSystemService(WifiManager::class.java)!!.setWifiEnabled(true)
    return ServerSocket(0).use { it.localPort }.also { app.getSharedPreferences("bridge", 0).edit().putInt("port", it).commit() }
}

/** Tells the bridge, as Wi-Fi Direct does, that its group formed with this phone as owner on loopback. */
fun formGroup(app: Application, group: WifiP2pGroup? = null) = app.sendBroadcast(
    Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
        .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, WifiP2pInfo().apply {
            groupFormed = true; isGroupOwner = true; groupOwnerAddress = InetAddress.getLoopbackAddress()
        })
        .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group)
        .setPackage(app.packageName),
)

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowP2pChannel::class])
class BridgeRelayTest {
    private val app = RuntimeEnvironment.getApplication()
    private val loopback = InetAddress.getLoopbackAddress()

    /** A server on loopback that answers each connection with what [answer] makes of its first bytes. */
    private fun server(answer: (String) -> String): Int {
        val s = ServerSocket(0, 8, loopback)
        thread(isDaemon = true) {
            while (true) {
                val c = s.accept()
                thread(isDaemon = true) {
                    c.use {
                        val buf = ByteArray(4096)
                        val n = it.getInputStream().read(buf)
                        it.getOutputStream().write(answer(String(buf, 0, n, Charsets.ISO_8859_1)).toByteArray(Charsets.ISO_8859_1))
                    }
                }
            }
        }
        return s.localPort
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun startActionRunsTheRelayForSocksAndHttpThenStopEndsIt() {
        val port = readyToShare(app)

        assertEquals(ActionResult.Done, DirectBridgeTool.perform(app, "start"))
        val service = Robolectric.buildService(BridgeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idle(600)
        formGroup(app)
        idle(100)
        assertEquals(Phase.RUNNING, BridgeState.state.value.phase)

        // SOCKS5: no-auth method, CONNECT to an echo server by IPv4 address
        val echo = server { it }
        Socket().use { s ->
            s.connect(InetSocketAddress(loopback, port), 5000)
            s.soTimeout = 5000
            val out = s.getOutputStream()
            val input = DataInputStream(s.getInputStream())
            out.write(byteArrayOf(5, 1, 0))
            assertEquals(listOf(5, 0), listOf(input.read(), input.read()))
            out.write(byteArrayOf(5, 1, 0, 1, 127, 0, 0, 1, (echo shr 8).toByte(), echo.toByte()))
            val reply = ByteArray(10).also { input.readFully(it) }
            assertEquals(0, reply[1].toInt())
            out.write("ping".toByteArray())
            assertEquals("ping", String(ByteArray(4).also { input.readFully(it) }))
        }

        // HTTP proxy: an absolute-form GET is sent on in origin form; CONNECT opens a tunnel
        val web = server { head -> "HTTP/1.1 200 OK\r\nContent-Length: 0\r\nX-Line: ${head.lineSequence().first()}\r\n\r\n" }
        fun proxy(request: String) = Socket().use { s ->
            s.connect(InetSocketAddress(loopback, port), 5000)
            s.soTimeout = 5000
            s.getOutputStream().write(request.toByteArray())
            s.getInputStream().readBytes().toString(Charsets.ISO_8859_1)
        }
        val got = proxy("GET http://127.0.0.1:$web/a?b=1 HTTP/1.1\r\nHost: 127.0.0.1\r\nProxy-Connection: keep-alive\r\n\r\n")
        assertEquals(true, got.contains("X-Line: GET /a?b=1 HTTP/1.1"))
        val tunnel = proxy("CONNECT 127.0.0.1:$echo HTTP/1.1\r\n\r\nthrough")
        assertEquals("HTTP/1.1 200 Connection Established\r\n\r\nthrough", tunnel)

        // Error replies: no acceptable SOCKS method, an unsupported command, a request line without
        // a version, a tunnel to a port where nothing listens.
        fun socks(request: ByteArray, n: Int) = Socket().use { s ->
            s.connect(InetSocketAddress(loopback, port), 5000)
            s.soTimeout = 5000
            s.getOutputStream().write(request)
            ByteArray(n).also { DataInputStream(s.getInputStream()).readFully(it) }.map { it.toInt() and 0xFF }
        }
        assertEquals(listOf(5, 0xFF), socks(byteArrayOf(5, 1, 2), 2))
        assertEquals(listOf(5, 0, 5, 7), socks(byteArrayOf(5, 1, 0, 5, 2, 0, 1, 127, 0, 0, 1, 0, 80), 4))
        assertEquals(true, proxy("GET /\r\n\r\n").startsWith("HTTP/1.1 400"))
        val closed = ServerSocket(0, 1, loopback).use { it.localPort }
        assertEquals(true, proxy("CONNECT 127.0.0.1:$closed HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 502"))

        // A second start while sharing leaves the session running on the same port.
        assertEquals(ActionResult.Done, DirectBridgeTool.perform(app, "start"))
        shadowOf(app).nextStartedService?.let { service.withIntent(it).startCommand(0, 2) }
        idle(600)
        assertEquals(Phase.RUNNING, BridgeState.state.value.phase)
        assertEquals(listOf(5, 0), socks(byteArrayOf(5, 1, 0), 2))

        assertEquals(ActionResult.Done, DirectBridgeTool.perform(app, "stop"))
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 3)
        assertEquals(Phase.OFF, BridgeState.state.value.phase)
        // The JDK frees a listening socket only once its blocked accept returns, a moment after close.
        fun opens() = runCatching { Socket(loopback, port).close() }.isSuccess
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        while (opens() && System.nanoTime() < deadline) Thread.sleep(50)
        assertEquals(false, opens())
    }
}
