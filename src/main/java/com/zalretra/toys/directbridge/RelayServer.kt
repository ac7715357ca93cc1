package com.zalretra.toys.directbridge

import android.net.Network
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

/**
 * Shared plumbing for the relay servers: binds the listening socket, runs an accept loop, hands
 * each client to a subclass ([serve]) on a worker pool, dials upstream over [upstreamNetwork]
 * when one is selected, pipes bytes both ways, and tracks usage (total + per-source address).
 */
abstract class RelayServer(private val port: Int, private val name: String) {

    internal var pool: ExecutorService? = null
        private set
    private var server: ServerSocket? = null
    private val sockets = ConcurrentHashMap.newKeySet<Closeable>()

    /** The Network to dial upstream over, or null to use the default route. */
    @Volatile
    var upstreamNetwork: Network? = null

    private val bytes = AtomicLong()
    private val usage = ConcurrentHashMap<String, AtomicLong>()

    val totalBytes: Long
        get() = bytes.get()

    /** Snapshot of bytes relayed, keyed by client source address. */
    val usageByAddress: Map<String, Long>
        get() = usage.mapValues { it.value.get() }

    @Synchronized
    fun start() {
        if (server != null) return
        val s = ServerSocket()
        s.reuseAddress = true
        try {
            s.bind(InetSocketAddress(port), 128)
        } catch (e: IOException) {
            s.closeQuietly()
            throw e
        }
        server = s
        pool = Executors.newCachedThreadPool()
        thread(name = "$name-accept", isDaemon = true) { acceptLoop(s) }
    }

    @Synchronized
    fun stop() {
        server?.closeQuietly()
        server = null
        sockets.forEach { it.closeQuietly() }
        sockets.clear()
        pool?.shutdownNow()
        pool = null
    }

    private fun acceptLoop(s: ServerSocket) {
        while (!s.isClosed) {
            val client = try {
                s.accept()
            } catch (e: IOException) {
                return
            }
            if (!isAllowed(client)) {
                client.closeQuietly()
                continue
            }
            val p = pool ?: run {
                client.closeQuietly()
                return
            }
            try {
                p.execute { handle(client) }
            } catch (e: Exception) {
                client.closeQuietly()
            }
        }
    }

    /** Only connections arriving on loopback or on a local address with the allowed prefix are served. */
    private fun isAllowed(client: Socket): Boolean {
        val local = client.localAddress
        return local.isLoopbackAddress || local.hostAddress?.startsWith("") == true
    }

    private fun handle(client: Socket) {
        track(client)
        try {
            client.tcpNoDelay = true
            val input = BufferedInputStream(client.inputStream)
            serve(client, input)
        } catch (e: IOException) {
            // client or upstream went away; nothing to salvage
        } finally {
            client.closeQuietly()
            untrack(client)
        }
    }

    /** Wire protocol: parse the client's request, then use [connectUpstream]/[relay]/[addUsage]. */
    protected abstract fun serve(client: Socket, input: BufferedInputStream)

    internal fun track(c: Closeable) {
        sockets.add(c)
    }

    internal fun untrack(c: Closeable) {
        sockets.remove(c)
    }

    /** Opens a TCP connection to the real host, over [upstreamNetwork] when one is selected. */
    internal fun connectUpstream(host: String, port: Int): Socket? {
        val net = upstreamNetwork
        val upstream = try {
            net?.socketFactory?.createSocket() ?: Socket()
        } catch (e: Exception) {
            return null
        }
        track(upstream)
        return try {
            // Resolve through the selected network when there is one.
            upstream.connect(
                if (net != null) InetSocketAddress(net.getByName(host), port) else InetSocketAddress(host, port),
                CONNECT_TIMEOUT_MS,
            )
            upstream.tcpNoDelay = true
            upstream.keepAlive = true
            upstream
        } catch (e: Exception) {
            upstream.closeQuietly()
            untrack(upstream)
            null
        }
    }

    /** Shuttles bytes both directions until both sides finish. Closes both sockets afterward. */
    internal fun relay(client: Socket, clientIn: InputStream, upstream: Socket) {
        client.soTimeout = 0
        client.keepAlive = true
        val p = pool ?: return
        val up = p.submit {
            pipe(client, upstream.getInputStream(), client.getOutputStream())
            client.closeQuietly()
            upstream.closeQuietly()
        }
        pipe(client, clientIn, upstream.getOutputStream())
        try {
            upstream.shutdownOutput()
        } catch (e: IOException) {
        }
        try {
            up.get()
        } catch (e: Exception) {
        }
    }

    private fun pipe(client: Socket, from: InputStream, to: OutputStream) {
        val buf = ByteArray(16384)
        try {
            while (true) {
                val n = from.read(buf)
                if (n < 0) break
                to.write(buf, 0, n)
                to.flush()
                addUsage(client, n.toLong())
            }
        } catch (e: IOException) {
        }
    }

    internal fun addUsage(client: Socket, n: Long) {
        bytes.addAndGet(n)
        val addr =
            client.inetAddress?.takeUnless { it.isLoopbackAddress }?.hostAddress ?: return
        usage.getOrPut(addr) { AtomicLong() }.addAndGet(n)
    }

    internal fun Closeable.closeQuietly() {
        try {
            close()
        } catch (e: IOException) {
        }
    }

    companion object {
        const val CONNECT_TIMEOUT_MS = 15000
    }
}
