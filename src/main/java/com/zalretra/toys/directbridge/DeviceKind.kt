/*
 * The kinds a device can be given; OTHER is the fallback whenever no rule or stored value matches.
 */
package com.zalretra.toys.directbridge

/** The kind of device a name or model points to. */
enum class DeviceKind {
  COMPUTER,
  TABLET,
  PHONE,
  OTHER
}
