/*
 * NONE means no network; OTHER covers any transport besides Wi-Fi and cellular.
 */
package com.zalretra.toys.directbridge

/** Which network currently carries internet traffic. */
enum class InternetSource {
    NONE,
    WIFI,
    CELLULAR,
    OTHER,
}
