package com.zalretra.toys.directbridge

/** One peer of the owned hotspot group. */
data class GroupClient(
    val address: String?,
    val name: String?,
    val ip: String?,
    val kind: DeviceKind = DeviceKind.OTHER,
)
