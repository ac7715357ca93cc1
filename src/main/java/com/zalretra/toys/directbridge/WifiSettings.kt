package com.zalretra.toys.directbridge

/**
 * The group's current credentials and port.
 */
internal class WifiSettings(
    val ssid: String,
    val password: String,
    val port: Int,
)
