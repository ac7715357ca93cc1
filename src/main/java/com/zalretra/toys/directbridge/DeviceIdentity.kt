/*
 * Turns the DNS records answered for one address into a FoundName. A single pass over the records
 * collects an instance name per service, a host-name label from reverse PTR or SRV targets, and a
 * `model` from a `_device-info` TXT record. The name is then picked by [SERVICES] priority, with
 * the host name as fallback, and the kind comes from the model or else from the name. The object
 * holds no state, so calls are independent.
 */
package com.zalretra.toys.directbridge

/**
 * Derives a device's display name and kind from the mDNS records answered for its address,
 * including the `_device-info` service whose `model` key names the hardware.
 */
object DeviceIdentity {

  // Checked in this order: the first of these that named an instance gives the device its name.
  val SERVICES = listOf(
    "_device-info",
    "_companion-link",
    "_rdlink",
    "_airplay",
    "_raop",
    "_smb",
    "_afpovertcp",
    "_sftp-ssh",
    "_ssh"
  )

  /**
   * Pulls a display name and device kind out of one address's records: the instance name of the
   * first service from [SERVICES] that answered (else of any service that did), otherwise the host
   * name a reverse PTR or an SRV record points to. Null when none of these names the device.
   */
  fun from(records: List<Dns.Record>): FoundName? {
    // Maps a service label such as "_airplay" to its instance label; putIfAbsent keeps the first
    // one seen per service, so later duplicates are ignored.
    val instances = mutableMapOf<String, String>()
    var owner: String? = null
    var model: String? = null

    for (record in records) {
      record.name.serviceOf()?.let { service ->
        instances.putIfAbsent(service, record.name[0])
      }
      if (record.type == Dns.TYPE_PTR) {
        // A PTR record with no target is skipped whole, including the reverse-lookup check below.
        val target = record.target ?: continue
        // Example: name ["_airplay","_tcp","local"] with target ["Den
        // TV","_airplay","_tcp","local"] has size 4 = 3 + 1 and a matching tail, so
        // instances["_airplay"] becomes "Den TV".
        if (record.name.isServiceType()
          && target.size == record.name.size + 1
          && target.drop(1) == record.name
        ) {
          instances.putIfAbsent(record.name[0], target[0])
        }
        // A reverse PTR whose target is ["Living-Room-iPad","local"] sets owner to
        // "Living-Room-iPad". Only the first label is kept, and a later reverse PTR overwrites an
        // earlier one.
        if (record.name.takeLast(2) == listOf("in-addr", "arpa") && target.size >= 2) {
          owner = target[0]
        }
      }
      // SRV: its target names the host too, used when no reverse PTR did.
      if (record.type == Dns.TYPE_SRV && owner == null) {
        // This fills owner only while it is still null; a reverse PTR that comes later in the list
        // still replaces it.
        owner = record.target?.takeIf { it.size >= 2 }?.get(0)
      }
      if (record.type == Dns.TYPE_TXT && record.name.serviceOf() == "_device-info") {
        // Each matching TXT record reassigns model, so the last one wins, and one with no "model="
        // entry resets it to null.
        model = record.texts.firstOrNull { it.startsWith("model=") }?.removePrefix("model=")
      }
    }

    // Returns the first [SERVICES] entry that is a key in instances. Otherwise it takes the first
    // key in insertion order, since mutableMapOf keeps that order.
    val instance = SERVICES.firstNotNullOfOrNull { it.takeIf(instances::containsKey) }
      ?: instances.keys.firstOrNull()
    // A blank result, such as a "_raop" instance "id@" with nothing after the '@', becomes null
    // and falls through to the host name; the next service is not tried.
    val instanceName = instance
      ?.let { clean(it, instances.getValue(it)).ifBlank { null } }
    // The host name is only a fallback for when no service named an instance.
    val name = instanceName
      ?: owner?.let(::fromHostName)
        ?.takeIf { it.isNotBlank() }
      ?: return null
    // The model, when known, decides the kind; otherwise the name is the only hint.
    val kind = when (model) {
      null -> kindOfName(name)
      else -> kindOfModel(model)
    }
    return FoundName(name, kind)
  }

  // `<instance>._device-info._tcp.local` → `_device-info`.
  private fun List<String>.serviceOf(): String? =
    takeIf { it.size == 4 && it.drop(1).isServiceType() }?.get(1)

  // `_companion-link._tcp.local`.
  private fun List<String>.isServiceType(): Boolean =
    size == 3 && this[0].startsWith("_") && this[1] in setOf("_tcp", "_udp") && this[2] == "local"

  // AirTunes instances are "<id>@<name>".
  private fun clean(service: String, instance: String): String =
    if (service == "_raop") instance.substringAfter('@') else instance

  /** A host name rendered as a display name: "Living-Room-iPad.local" → "Living Room iPad". */
  fun fromHostName(host: String): String =
    host.removeSuffix(".local").replace('-', ' ').trim()

  // Model identifiers like "iPad14,11" or "iPhone16,2". Anything else stays OTHER.
  fun kindOfModel(model: String): DeviceKind = when {
    // The checks run in order and are case-sensitive: "iPad14,11" gives TABLET, "iPhone16,2" gives
    // PHONE and "MacBookPro18,3" gives COMPUTER.
    model.startsWith("iPad") -> DeviceKind.TABLET
    model.startsWith("iPhone") || model.startsWith("iPod") -> DeviceKind.PHONE
    model.contains("Mac") -> DeviceKind.COMPUTER
    else -> DeviceKind.OTHER
  }

  // A guess from the name alone, ignoring case.
  fun kindOfName(name: String): DeviceKind = when {
    // Order decides overlaps: "Macy's iPhone" gives PHONE because the iPhone check comes before
    // Mac, while "Sam's iMac" gives COMPUTER.
    name.contains("iPad", ignoreCase = true) -> DeviceKind.TABLET
    name.contains("iPhone", ignoreCase = true) -> DeviceKind.PHONE
    name.contains("Mac", ignoreCase = true) -> DeviceKind.COMPUTER
    else -> DeviceKind.OTHER
  }
}
