/*
 * Lists two SSID problem kinds, BAD_START and TOO_LONG, with no data or behavior.
 */
package com.zalretra.toys.directbridge

enum class SsidProblem {
    BAD_START,
    TOO_LONG,
}
