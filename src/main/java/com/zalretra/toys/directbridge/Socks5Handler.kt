/*
 * Speaks the server side of SOCKS5 with no authentication, on top of a RelayServer. serve reads
 * the greeting and then one request, and sends CONNECT or UDP ASSOCIATE to its own method. CONNECT
 * dials out through connectUpstream and then passes both sockets to relay. UDP ASSOCIATE opens two
 * datagram sockets and runs a forwarding task for each direction on the server's pool, and these
 * last only while the TCP control connection stays open. Every socket it opens is registered with
 * track and removed with untrack, so the server's stop can close it.
 */
package com.zalretra.toys.directbridge

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference

/** SOCKS5 handler supporting CONNECT and UDP ASSOCIATE without authentication. */
class Socks5Handler(private val server: RelayServer) {

    fun serve(client: Socket, raw: BufferedInputStream) {
        // This timeout makes a stalled client throw SocketTimeoutException from the blocking reads
        // below, and that ends serve.
        client.soTimeout = HANDSHAKE_TIMEOUT_MS
        val input = DataInputStream(raw)
        val out = client.getOutputStream()

        // Method negotiation.
        if (input.readUnsignedByte() != VERSION) return
        // Reads one byte, so the client can offer 0 to 255 methods. Method 0 means no
        // authentication, and without it the client is sent 0xFF, meaning no method is acceptable.
        val nMethods = input.readUnsignedByte()
        val methods = ByteArray(nMethods).also { input.readFully(it) }
        if (0.toByte() !in methods) {
            out.write(byteArrayOf(VERSION.toByte(), 0xFF.toByte()))
            out.flush()
            return
        }
        out.write(byteArrayOf(VERSION.toByte(), 0))
        out.flush()

        // Request.
        if (input.readUnsignedByte() != VERSION) return
        val cmd = input.readUnsignedByte()
        input.readUnsignedByte() // reserved
        // An unknown address type yields null, which is answered with the address-not-supported
        // code.
        val dest = readAddress(input) ?: return reply(out, REP_ADDRESS_NOT_SUPPORTED)

        when (cmd) {
            CMD_CONNECT -> connect(client, input, out, dest)
            CMD_UDP_ASSOCIATE -> udpAssociate(client, input, out)
            else -> reply(out, REP_COMMAND_NOT_SUPPORTED)
        }
    }

    private fun connect(client: Socket, input: DataInputStream, out: OutputStream, dest: Dest) {
        // A null result covers both a failure to create the socket and a failure to connect, and
        // both get the host-unreachable code.
        val upstream = server.connectUpstream(dest.host, dest.port)
        if (upstream == null) {
            reply(out, REP_HOST_UNREACHABLE)
            return
        }
        try {
            // Success is only sent once the upstream connection exists, and the finally block
            // releases upstream even if relay throws.
            reply(out, REP_SUCCEEDED)
            server.relay(client, input, upstream)
        } finally {
            with(server) { upstream.closeQuietly() }
            server.untrack(upstream)
        }
    }

    private fun udpAssociate(client: Socket, input: DataInputStream, out: OutputStream) {
        // Port 0 lets the OS pick a port. The success reply advertises this address and port as
        // the place the client must send its datagrams.
        val udp = DatagramSocket(InetSocketAddress(client.localAddress, 0))
        val remote = DatagramSocket()
        // Only the outbound socket is bound to the selected network, so traffic to real hosts
        // leaves through it.
        server.upstreamNetwork?.bindSocket(remote)
        server.track(udp)
        server.track(remote)
        // Holds the source address of the last valid client datagram. The return direction drops
        // packets until it is set.
        val clientUdp = AtomicReference<SocketAddress?>(null)
        try {
            reply(out, REP_SUCCEEDED, client.localAddress, udp.localPort)
            // With no pool the method returns at once, and the finally block closes both datagram
            // sockets.
            val p = server.pool ?: return
            // client -> remote (strip the SOCKS5 UDP header, send the payload on).
            p.execute {
                val buf = ByteArray(MAX_DATAGRAM)
                while (true) {
                    try {
                        val pkt = DatagramPacket(buf, buf.size)
                        udp.receive(pkt)
                        // Only the client's IP is checked, not its port.
                        if (pkt.address != client.inetAddress) continue
                        val bb = ByteBuffer.wrap(pkt.data, pkt.offset, pkt.length)
                        // The smallest header is the 2 RSV bytes, 1 FRAG byte and 1 ATYP byte.
                        if (bb.remaining() < 4) continue
                        bb.short // RSV
                        if (bb.get() != 0x00.toByte()) continue // FRAG zero only
                        val d = readAddress(bb) ?: continue
                        clientUdp.set(pkt.socketAddress)
                        val resolved = resolve(d.host) ?: continue
                        val payload = bb.remaining()
                        // Sends the payload straight from the receive buffer, starting after the
                        // header. With an IPv4 target the header is 10 bytes, so a 110-byte
                        // datagram forwards 100 bytes.
                        remote.send(
                            DatagramPacket(bb.array(), bb.position(), payload, resolved, d.port)
                        )
                        server.addUsage(client, payload.toLong())
                    } catch (e: IOException) {
                        // Closing udp in the finally block makes receive throw, and that ends this
                        // task.
                        return@execute
                    }
                }
            }
            // remote -> client (prepend the SOCKS5 UDP header).
            p.execute {
                val buf = ByteArray(MAX_DATAGRAM)
                while (true) {
                    try {
                        val pkt = DatagramPacket(buf, buf.size)
                        remote.receive(pkt)
                        val dest = clientUdp.get() ?: continue
                        // The header carries the remote sender's address and port, so the client
                        // can tell which host answered.
                        val header = udpHeader(pkt.address, pkt.port)
                        val reply = ByteArray(header.size + pkt.length)
                        System.arraycopy(header, 0, reply, 0, header.size)
                        System.arraycopy(pkt.data, pkt.offset, reply, header.size, pkt.length)
                        udp.send(DatagramPacket(reply, reply.size, dest))
                        server.addUsage(client, pkt.length.toLong())
                    } catch (e: IOException) {
                        return@execute
                    }
                }
            }
            // Hold the TCP control connection open; the association lives only as long as it.
            client.soTimeout = 0
            // Any bytes read are discarded. EOF or an IOException ends the association.
            while (input.read() >= 0) {
            }
        } finally {
            with(server) {
                udp.closeQuietly()
                remote.closeQuietly()
            }
            server.untrack(udp)
            server.untrack(remote)
        }
    }

    /**
     * Any failure to resolve gives null, and the datagram is then dropped.
     */
    private fun resolve(host: String): InetAddress? =
        try {
            server.upstreamNetwork?.getByName(host) ?: InetAddress.getByName(host)
        } catch (e: Exception) {
            null
        }

    private data class Dest(val host: String, val port: Int)

    /**
     * The layout is a type byte, then 4 bytes, a length byte with that many ASCII bytes, or 16
     * bytes, and then a big-endian port. For example, 0x03 0x0B followed by 11 bytes is an
     * 11-character name.
     */
    private fun readAddress(input: DataInputStream): Dest? {
        val host: String? =
            when (input.readUnsignedByte()) {
                ATYP_IPV4 -> ByteArray(4).also { input.readFully(it) }.let { InetAddress.getByAddress(it).hostAddress }
                ATYP_DOMAIN -> ByteArray(input.readUnsignedByte()).also { input.readFully(it) }
                    .let { String(it, Charsets.US_ASCII) }
                ATYP_IPV6 -> ByteArray(16).also { input.readFully(it) }.let { InetAddress.getByAddress(it).hostAddress }
                else -> null
            }
        return host?.let { Dest(it, input.readUnsignedShort()) }
    }

    /**
     * This is the same layout as the stream version, but a datagram that is too short throws, and
     * that becomes null.
     */
    private fun readAddress(bb: ByteBuffer): Dest? =
        try {
            val host: String? =
                when (bb.get().toInt() and 0xFF) {
                    ATYP_IPV4 -> ByteArray(4).also(bb::get).let { InetAddress.getByAddress(it).hostAddress }
                    ATYP_DOMAIN -> ByteArray(bb.get().toInt() and 0xFF).also(bb::get).let { String(it, Charsets.US_ASCII) }
                    ATYP_IPV6 -> ByteArray(16).also(bb::get).let { InetAddress.getByAddress(it).hostAddress }
                    else -> null
                }
            host?.let { Dest(it, bb.short.toInt() and 0xFFFF) }
        } catch (e: Exception) {
            null
        }

    private fun addressBytes(address: InetAddress?, port: Int): ByteArray {
        val addr = address?.address ?: byteArrayOf(0, 0, 0, 0)
        val atyp = if (address is Inet4Address || address == null) ATYP_IPV4 else ATYP_IPV6
        return byteArrayOf(atyp.toByte()) +
            addr +
            byteArrayOf((port shr 8).toByte(), port.toByte())
    }

    /**
     * Starts with two reserved zero bytes and a FRAG of 0.
     */
    private fun udpHeader(address: InetAddress, port: Int): ByteArray =
        byteArrayOf(0, 0, 0) + addressBytes(address, port)

    private fun reply(
        out: OutputStream,
        code: Int,
        address: InetAddress? = null,
        port: Int = 0,
    ) {
        // Write errors are ignored, because every caller returns right after replying.
        try {
            out.write(
                byteArrayOf(VERSION.toByte(), code.toByte(), 0) + addressBytes(address, port)
            )
            out.flush()
        } catch (e: IOException) {
        }
    }

    companion object {
        private const val VERSION = 0x05
        private const val HANDSHAKE_TIMEOUT_MS = 30000
        private const val CMD_CONNECT = 0x01
        private const val CMD_UDP_ASSOCIATE = 0x03
        private const val REP_SUCCEEDED = 0x00
        private const val REP_HOST_UNREACHABLE = 0x04
        private const val REP_COMMAND_NOT_SUPPORTED = 0x07
        private const val REP_ADDRESS_NOT_SUPPORTED = 0x08
        private const val ATYP_IPV4 = 0x01
        private const val ATYP_DOMAIN = 0x03
        private const val ATYP_IPV6 = 0x04

        /** Largest UDP datagram we relay. */
        private const val MAX_DATAGRAM = 65535
    }
}
