/*
 * Checks the bridge's input rules without Android: the network name suffix, the password and the
 * generated passphrase, and the DNS reverse lookup helpers that build names and queries and parse
 * replies.
 */
package com.zalretra.toys.directbridge

import org.junit.Assert.assertEquals
import org.junit.Test

class BridgeRulesTest {
    @Test
    fun networkNameSuffixMustStartWithTwoLettersOrDigitsAndFitTheSsid() {
        assertEquals(SsidProblem.BAD_START, BridgeConfig.checkSuffix(""))
        assertEquals(SsidProblem.BAD_START, BridgeConfig.checkSuffix("-ab"))
        // é is two bytes in UTF-8, so this suffix is 26 bytes but only 14 characters; TOO_LONG
        // here shows the limit is counted in bytes.
        assertEquals(SsidProblem.TOO_LONG, BridgeConfig.checkSuffix("ab" + "é".repeat(12)))
        assertEquals(null, BridgeConfig.checkSuffix("Bridge"))
    }

    @Test
    fun passwordNeedsEightPrintableAsciiCharactersAndTheGeneratedOneHasThem() {
        assertEquals(PasswordProblem.TOO_SHORT, BridgeConfig.checkPassword("1234567"))
        // At nine characters it is long enough, so the ä is what fails the printable ASCII rule.
        assertEquals(PasswordProblem.NOT_ASCII, BridgeConfig.checkPassword("päss word"))
        assertEquals(null, BridgeConfig.checkPassword(BridgeConfig.newPassphrase()))
    }

    @Test
    fun dnsReadsAPtrAnswerAndRefusesQueriesAndCutPackets() {
        // The octets come back reversed with the in-addr and arpa labels after them; 256 is not a
        // valid octet, so that name is null.
        val name = Dns.reverseName("192.168.49.5")!!
        assertEquals(listOf("5", "49", "168", "192", "in-addr", "arpa"), name)
        assertEquals(null, Dns.reverseName("192.168.49.256"))
        // Type 12 is PTR; parse gives null for the query itself, since it carries no answer.
        val query = Dns.query(7, name, 12)
        assertEquals(null, Dns.parse(query))

        // The query turned into a response with one PTR answer that points back at the question.
        val target = byteArrayOf(5) + "Pixel".toByteArray() + byteArrayOf(5) + "local".toByteArray() + byteArrayOf(0)
        // The answer name is the DNS pointer 0xC0 12 to the question right after the 12-byte
        // header, then type PTR, class IN, TTL 120 and the target's length.
        val answer = byteArrayOf(0xC0.toByte(), 12, 0, 12, 0, 1, 0, 0, 0, 120, 0, target.size.toByte()) + target
        // 0x84 sets the response and authoritative flags, and byte 7 makes the answer count 1.
        val response = query.copyOf().also { it[2] = 0x84.toByte(); it[7] = 1 } + answer
        assertEquals(listOf(Dns.Record(name, 12, listOf("Pixel", "local"))), Dns.parse(response))
        // Cutting the last three bytes ends the packet inside the target name, so parse refuses
        // it.
        assertEquals(null, Dns.parse(response, response.size - 3))
    }
}
