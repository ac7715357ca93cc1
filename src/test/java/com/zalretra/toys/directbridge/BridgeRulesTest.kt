package com.zalretra.toys.directbridge

import org.junit.Assert.assertEquals
import org.junit.Test

class BridgeRulesTest {
    @Test
    fun networkNameSuffixMustStartWithTwoLettersOrDigitsAndFitTheSsid() {
        assertEquals(SsidProblem.BAD_START, BridgeConfig.checkSuffix(""))
        assertEquals(SsidProblem.BAD_START, BridgeConfig.checkSuffix("-ab"))
        assertEquals(SsidProblem.TOO_LONG, BridgeConfig.checkSuffix("ab" + "é".repeat(12)))
        assertEquals(null, BridgeConfig.checkSuffix("Bridge"))
    }

    @Test
    fun passwordNeedsEightPrintableAsciiCharactersAndTheGeneratedOneHasThem() {
        assertEquals(PasswordProblem.TOO_SHORT, BridgeConfig.checkPassword("1234567"))
        assertEquals(PasswordProblem.NOT_ASCII, BridgeConfig.checkPassword("päss word"))
        assertEquals(null, BridgeConfig.checkPassword(BridgeConfig.newPassphrase()))
    }
}
