package com.zalretra.toys.directbridge

/** A discovered name + the kind of device it belongs to. */
data class FoundName(val name: String, val kind: DeviceKind)
