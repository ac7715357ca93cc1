/*
 * Describes one device in the group and derives flags from its fields. privateAddress parses the
 * first two characters of address as hex, so "da" gives 0xda, which has bit 0x02 set and yields
 * true. A null address or a non-hex prefix yields false.
 */
package com.zalretra.toys.directbridge

/**
 * 그룹에 들어온 기기 한 줄. [key] 는 [KEY_MAC] 또는 [KEY_IP] 접두사가 붙은 식별 키다.
 */
data class ConnectedDevice(
    val key: String,
    val address: String?,
    val ip: String?,
    val autoName: String?,
    val kind: DeviceKind,
    val bytes: Long?,
) {
    /** 주소 첫 옥텟의 locally administered 비트(0x02)가 켜져 있으면 참. */
    val privateAddress: Boolean
        get() = address?.substring(startIndex = 0, endIndex = 2)?.toIntOrNull(radix = 16)?.let { first ->
            first and 2 != 0
        } == true

    /** 키가 MAC 주소 기반이면 참. */
    val stableKey: Boolean
        get() = key.startsWith(KEY_MAC)

    companion object {
        const val KEY_MAC = "mac:"
        const val KEY_IP = "ip:"
    }
}
