package com.zalretra.toys.directbridge

/** Kinds of failure the bridge reports. */
enum class BridgeError { WIFI_OFF, BUSY, UNSUPPORTED, FAILED, LOST, PORT, PERMISSION }
