/*
 * Turns raw peer data into rows the bridge can display. merge combines group clients with
 * discovered names and per-IP traffic into ConnectedDevice rows, each with a unique key. It uses
 * realAddress to decide whether a MAC can serve as that key. displayNames then works on the merged
 * list and aliases to pick one label per key. kindOfWps maps a WPS type string to a DeviceKind.
 */
package com.zalretra.toys.directbridge

import com.zalretra.toys.core.fill

/** Pure device-list logic — testable without a radio. */
object Devices {

    /**
     * Only matches six colon-joined pairs of lowercase hex digits, so callers must lowercase
     * before matching.
     */
    private val MAC = Regex("^[0-9a-f]{2}(:[0-9a-f]{2}){5}$")

    /**
     * The peer's real MAC, or null when it isn't a usable one.
     *
     * 02:00:00:00:00:00 and 00:00:00:00:00:00 are placeholder MACs and count as unknown.
     */
    fun realAddress(address: String?): String? {
        // Lowercasing first means upper- and lowercase spellings of the same MAC give the same
        // result; a null address returns null.
        val a = address?.lowercase() ?: return null
        if (!MAC.matches(a)) return null
        if (a == "02:00:00:00:00:00" || a == "00:00:00:00:00:00") return null
        return a
    }

    /**
     * The category before the first '-' of a WPS primary device type → [DeviceKind].
     * Computers answer 1, telephones 10; anything else, including no WPS info, is OTHER.
     */
    fun kindOfWps(primaryDeviceType: String?): DeviceKind = when (
        primaryDeviceType?.substringBefore('-')?.toIntOrNull()
    ) {
        // For example "10-0050F204-5" gives 10 and maps to PHONE, while "abc" gives no number and
        // maps to OTHER.
        1 -> DeviceKind.COMPUTER
        10 -> DeviceKind.PHONE
        else -> DeviceKind.OTHER
    }

    /**
     * Display names for a snapshot — the one place the numbering policy lives.
     *
     * An alias wins, then the device's own name. Rows with neither get [newLabel], or,
     * when two or more of them exist, [newNumbered] filled with their 1-based position
     * among those nameless rows.
     */
    fun displayNames(
        devices: List<ConnectedDevice>,
        aliases: Map<String, String>,
        newLabel: String,
        newNumbered: String,
    ): Map<String, String> {
        // The number comes from a row's position in this filtered list, not in devices: with rows
        // A (named), B and C (both nameless), B gets n=1 and C gets n=2.
        val deviceless = devices.filter { aliases[it.key] == null && it.autoName == null }
        return devices.associate { d ->
            d.key to (aliases[d.key] ?: d.autoName
                ?: if (deviceless.size > 1) newNumbered.fill("n" to deviceless.indexOf(d) + 1) else newLabel)
        }
    }

    /**
     * Live clients + discovered names + traffic usage → the displayable list.
     *
     * [remembered] is consulted only when both live sources miss.
     *
     * When exactly one client has no IP and exactly one found/usage address matches no
     * client, that address is given to the IP-less client. Any ambiguity leaves it without.
     */
    fun merge(
        clients: List<GroupClient>,
        found: Map<String, FoundName>,
        usage: Map<String, Long>,
        remembered: (String) -> FoundName?,
    ): List<ConnectedDevice> {
        // IPs already held by some client; found or usage addresses outside this set are
        // unclaimed.
        val joinable = clients.mapNotNull { it.ip }.toSet()
        // Example: clients with IPs A and null, found {A, B}, usage {B} gives unclaimed {B}.
        // Because exactly one client lacks an IP, bridge becomes B.
        val unclaimed = (found.keys + usage.keys).filter { it !in joinable }.toSet()
        val bridge = if (clients.count { it.ip == null } == 1 && unclaimed.size == 1)
            unclaimed.first() else null
        val seen = HashSet<String>()
        return clients.mapIndexed { index, client ->
            val ip = client.ip ?: bridge
            val mac = realAddress(client.address)
            // Keyed by MAC when known, else by IP, else by position in the list.
            var key = mac?.let { "mac:$it" }
                ?: ip?.let { "ip:$it" }
                ?: "client:$index"
            // A repeated key gets a "#<count>" suffix once.
            if (!seen.add(key)) {
                // The suffix is the number of distinct keys seen so far, not a per-key count: keys
                // "mac:a", "ip:x", "ip:x" make the third one "ip:x#2".
                key += "#${seen.size}"
                seen.add(key)
            }
            // A name found for the IP wins over the client's own non-blank name. remembered is
            // asked last, with the final, possibly suffixed, key.
            val mdns = ip?.let { found[it] }
            val named = mdns
                ?: client.name?.takeIf { it.isNotBlank() }?.let { FoundName(it, client.kind) }
                ?: remembered(key)
            ConnectedDevice(
                key = key,
                address = mac,
                ip = ip,
                autoName = named?.name,
                // The found kind wins unless missing or OTHER; then the client's own kind.
                kind = named?.kind?.takeIf { it != DeviceKind.OTHER } ?: client.kind,
                bytes = ip?.let { usage[it] ?: 0L },
            )
        }
    }
}
