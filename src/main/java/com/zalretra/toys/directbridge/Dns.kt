/*
 * Builds single-question DNS queries and turns response packets into flat lists of records. query
 * writes a 12-byte header, the question name as length-prefixed labels, then the type and class.
 * parse checks the header and skips the questions. It then reads every answer, authority and
 * additional record through readRecord, which gets names from readName. readRecord and readName
 * share one cursor, the ByteBuffer position, and each leaves it at the start of the next field.
 * Malformed input surfaces as a RuntimeException that parse turns into null.
 */
package com.zalretra.toys.directbridge

import java.nio.ByteBuffer

/**
 * Minimal, dependency-free DNS builder + parser — just enough for
 * reverse-IP lookups (PTR) and PTR / SRV / TXT records.
 * No libraries: a tiny RFC 1035 wire codec over byte buffers.
 */
object Dns {

    const val TYPE_PTR = 12
    const val TYPE_TXT = 16
    const val TYPE_SRV = 33
    private const val CLASS_IN = 1
    private const val MAX_JUMPS = 32

    /** Encode a query for [name] (a list of DNS labels) of [type]. */
    fun query(id: Int, name: List<String>, type: Int): ByteArray {
        // A name too long for the 512-byte buffer throws BufferOverflowException instead of being
        // cut short.
        val buf = ByteBuffer.allocate(512)
        buf.putShort(id.toShort())
        buf.putShort(0x0000.toShort()) // standard query
        buf.putShort(1) // QDCOUNT
        buf.putShort(0).putShort(0).putShort(0) // AN/NS/AR
        for (label in name) {
            val bytes = label.toByteArray(Charsets.UTF_8)
            buf.put(bytes.size.toByte()).put(bytes)
        }
        buf.put(0) // root
        buf.putShort(type.toShort()).putShort(CLASS_IN.toShort())
        return buf.array().copyOf(buf.position())
    }

    /** `1.2.3.4` → `4.3.2.1.in-addr.arpa` labels. Null if not an IPv4 literal. */
    fun reverseName(ipv4: String): List<String>? {
        val parts = ipv4.split(".")
        if (parts.size != 4) return null
        // A part that doesn't parse (such as "a") or is out of range (such as "256") rejects the
        // whole address.
        if (parts.any { it.toIntOrNull()?.let { n -> n in 0..255 } != true }) return null
        return parts.reversed() + listOf("in-addr", "arpa")
    }

    /**
     * Class, TTL and the SRV priority, weight and port are read past and not kept.
     */
    data class Record(
        val name: List<String>,
        val type: Int,
        val target: List<String>? = null,   // PTR → ptrdname, SRV → target
        val texts: List<String> = emptyList(), // TXT strings
    )

    /** Parse a DNS message into its records, or null if malformed. */
    fun parse(data: ByteArray, length: Int = data.size): List<Record>? { return try {
        /**
         * The limit is set to length, so bytes past it count as absent and reading into them
         * fails.
         */
        val buf = ByteBuffer.wrap(data, 0, length)
        buf.short // id
        val flags = buf.short.toInt() and 0xFFFF
        /**
         * The QR bit, the top bit of the flags, must be set.
         */
        if ((flags and 0x8000) == 0) return null // not a response
        val qd = buf.short.toInt() and 0xFFFF
        val an = buf.short.toInt() and 0xFFFF
        val ns = buf.short.toInt() and 0xFFFF
        val ar = buf.short.toInt() and 0xFFFF
        repeat(qd) { readName(data, buf); buf.position(buf.position() + 4) } // qtype+qclass
        /**
         * All three sections go into one list in wire order, with no marker of which section a
         * record came from.
         */
        val out = ArrayList<Record>(an + ns + ar)
        repeat(an + ns + ar) { out.add(readRecord(data, buf)) }
        out
    } catch (e: RuntimeException) {
        // a malformed packet comes from the network; it is ignored instead of thrown
        null
    } }

    private fun readRecord(data: ByteArray, buf: ByteBuffer): Record {
        val name = readName(data, buf)
        val type = buf.short.toInt() and 0xFFFF
        buf.short // class
        buf.int   // ttl
        val rdLen = buf.short.toInt() and 0xFFFF
        val rdStart = buf.position()
        // The rdata must fit within the received bytes.
        require(rdStart + rdLen <= buf.limit())
        val rec = when (type) {
            TYPE_PTR -> Record(name, type, target = readName(data, buf))
            TYPE_SRV -> {
                buf.position(rdStart + 6) // priority + weight + port
                Record(name, type, target = readName(data, buf))
            }
            TYPE_TXT -> {
                val strings = mutableListOf<String>()
                // TXT rdata is a run of strings, each with a one-byte length prefix, and the
                // require stops a string from running past the rdata.
                while (buf.position() < rdStart + rdLen) {
                    val len = buf.get().toInt() and 0xFF
                    require(buf.position() + len <= rdStart + rdLen)
                    strings.add(String(data, buf.position(), len, Charsets.UTF_8))
                    buf.position(buf.position() + len)
                }
                Record(name, type, texts = strings)
            }
            else -> Record(name, type)
        }
        // Jumping to the end of the rdata, however much the branch read, keeps unknown types
        // aligned with the next record.
        buf.position(rdStart + rdLen) // next record
        return rec
    }

    /** Read a (possibly compressed) DNS name starting at [buf]'s position,
     *  advancing it past the name in the record stream. Pointers are followed
     *  on a separate index so they consume no stream bytes. */
    private fun readName(data: ByteArray, buf: ByteBuffer): List<String> {
        val labels = mutableListOf<String>()
        var jumps = 0
        var pos = buf.position()
        var resumeAfterFirstPointer = -1
        while (true) {
            require(pos < buf.limit())
            val len = data[pos].toInt() and 0xFF
            when {
                len == 0 -> { pos++; break }
                (len and 0xC0) == 0xC0 -> { // compression pointer
                    // The jump cap ends pointer loops, such as a pointer to itself, and a pointer
                    // needs two bytes in range.
                    require(++jumps <= MAX_JUMPS && pos + 1 < buf.limit())
                    // Only the first pointer sets where the stream resumes, two bytes after it,
                    // because the bytes it leads to belong to an earlier part of the message.
                    if (resumeAfterFirstPointer < 0) resumeAfterFirstPointer = pos + 2
                    // The offset is 14 bits from the start of the message: bytes C0 0C give offset
                    // 12, the first name after the header.
                    pos = ((len and 0x3F) shl 8) or (data[pos + 1].toInt() and 0xFF)
                }
                else -> {
                    require(pos + 1 + len <= buf.limit())
                    labels.add(String(data, pos + 1, len, Charsets.UTF_8))
                    pos += 1 + len
                }
            }
        }
        // With no pointer, the stream resumes just past the zero terminator.
        buf.position(if (resumeAfterFirstPointer >= 0) resumeAfterFirstPointer else pos)
        return labels
    }
}
