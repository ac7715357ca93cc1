/*
 * Sends mDNS queries from a socket bound to ownerAddress: to each given address on port 5353, a
 * reverse-name PTR query plus PTR queries for a fixed list of DNS-SD service types, then the same
 * service queries to the multicast group. For about WAIT_MS it collects every reply, parses it
 * with Dns.parse and groups the records by sender address. Each group is then passed to
 * DeviceIdentity.from, and addresses that yield nothing are left out of the result.
 */
package com.zalretra.toys.directbridge

import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import kotlin.random.Random

/**
 * Finds what each device calls itself, over mDNS.
 */
class NameFinder(private val ownerAddress: String) {

    /** Asks each address for its own name; maps address to the name found. */
    fun lookup(ips: Collection<String>): Map<String, FoundName> {
        val names = HashMap<String, MutableList<Dns.Record>>()
        try {
            val bind = InetAddress.getByName(ownerAddress)
            // Port 0 lets the system pick a free local port, and replies arrive on that same
            // socket.
            MulticastSocket(InetSocketAddress(bind, 0)).use { socket ->
                socket.soTimeout = RECEIVE_SLICE_MS
                try {
                    // Failing to set the interface or TTL is ignored; queries still go out with
                    // the socket's defaults.
                    NetworkInterface.getByInetAddress(bind)?.let { socket.networkInterface = it }
                    socket.timeToLive = 255
                } catch (_: IOException) {
                }

                val serviceQueries = SERVICE_TYPES.map { it to Dns.TYPE_PTR }

                for (ip in ips) {
                    val target = InetSocketAddress(InetAddress.getByName(ip), PORT)
                    // When Dns.reverseName gives null for an address, only the service queries are
                    // sent to it.
                    val asked = listOfNotNull(Dns.reverseName(ip)?.let { it to Dns.TYPE_PTR }) + serviceQueries
                    for ((name, type) in asked) send(socket, name, type, target)
                }
                // Also ask the whole link.
                for ((name, type) in serviceQueries) {
                    send(socket, name, type, InetSocketAddress(GROUP, PORT))
                }

                // receive blocks at most RECEIVE_SLICE_MS, so the deadline is checked about every
                // 250 ms and the loop may run up to one slice past 1500 ms.
                val deadline = System.currentTimeMillis() + WAIT_MS
                val buf = ByteArray(9000)
                while (System.currentTimeMillis() < deadline) {
                    val packet = DatagramPacket(buf, buf.size)
                    try {
                        socket.receive(packet)
                    } catch (_: SocketTimeoutException) {
                        continue
                    }
                    val ip = packet.address?.hostAddress ?: continue
                    // copyOf keeps just the received bytes, because buf is reused by the next
                    // receive; unparseable packets are skipped.
                    val records = Dns.parse(packet.data.copyOf(packet.length)) ?: continue
                    names.getOrPut(ip) { ArrayList() }.addAll(records)
                }
            }
        } catch (_: IOException) {}
        catch (_: SecurityException) {}

        // Also reached after an IOException or SecurityException, so replies gathered before the
        // error still count and an early failure gives an empty map.
        return names.mapNotNull { (ip, records) -> DeviceIdentity.from(records)?.let { ip to it } }.toMap()
    }

    private fun send(socket: MulticastSocket, name: List<String>, type: Int, to: InetSocketAddress) {
        // The query id is random in 1 to 65534, since nextInt excludes its upper bound.
        val query = Dns.query(Random.nextInt(1, 0xFFFF), name, type)
        try {
            socket.send(DatagramPacket(query, query.size, to))
        } catch (_: IOException) {
            // Best effort.
        }
    }

    private companion object {
        val GROUP: InetAddress = InetAddress.getByName("224.0.0.251")
        const val PORT = 5353
        const val RECEIVE_SLICE_MS = 250
        const val WAIT_MS = 1_500L

        /** DNS-SD service types queried for each device. */
        val SERVICE_TYPES = listOf(
            "_companion-link",
            "_rdlink",
            "_airplay",
            "_raop",
            "_device-info",
            "_smb",
        ).map { listOf(it, "_tcp", "local") }
    }
}
