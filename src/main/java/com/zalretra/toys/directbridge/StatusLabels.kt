package com.zalretra.toys.directbridge

/** Labels for each bridge status. */
class StatusLabels(
    val off: String,
    val starting: String,
    val running: String,
    val runningWithDevices: String,
    val errorTitle: (BridgeError) -> String,
)
