package com.zalretra.toys.directbridge

import android.content.Context
import java.security.SecureRandom
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The network we create: persisted name + passphrase. */
class BridgeConfig(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("bridge", Context.MODE_PRIVATE)

    val networkName: String
        get() = prefs.getString(KEY_NAME, null) ?: DEFAULT_NAME.also { save(KEY_NAME, DEFAULT_NAME) }

    val passphrase: String
        get() = prefs.getString(KEY_PASS, null) ?: newPassphrase().also { save(KEY_PASS, it) }

    val port: Int get() = prefs.getInt(KEY_PORT, DEFAULT_PORT)

    fun update(networkName: String, passphrase: String) {
        prefs.edit().putString(KEY_NAME, networkName).putString(KEY_PASS, passphrase).apply()
        _revision.value++ // lets observers pick up the new name/passphrase
    }

    private fun save(key: String, value: String) { prefs.edit().putString(key, value).apply() }

    companion object {
        const val DEFAULT_NAME = "DIRECT-Bridge"
        const val DEFAULT_PORT = 8282
        const val DEFAULT_OWNER_ADDRESS = "192.168.49.1"
        const val PREFIX = "DIRECT-"
        // The DIRECT- name shares one 32-byte budget with the prefix.
        const val MAX_NAME_BYTES = 32
        // Longest accepted passphrase: 63 printable ASCII characters.
        const val MAX_PASSWORD = 63

        /** Bumped by update(): the stored values live in prefs, not Compose state. */
        private val _revision = MutableStateFlow(0)
        val revision: StateFlow<Int> = _revision

        // Lowercase letters + digits, minus look-alikes (l, i, o, 0, 1). 10 chars of 31 symbols ≈ 49.5 bits.
        private const val ALPHABET = "abcdefghjkmnpqrstuvwxyz23456789"

        private const val KEY_NAME = "network_name"
        private const val KEY_PASS = "passphrase"
        private const val KEY_PORT  = "port"

        /** Generated when no passphrase is stored yet. */
        fun newPassphrase(): String {
            val rng = SecureRandom()
            return (1..10).map { ALPHABET[rng.nextInt(ALPHABET.length)] }.joinToString("")
        }

        /**
         * The user types the SUFFIX after the fixed "DIRECT-" prefix.
         * Returns the problem, or null when the name is valid.
         */
        fun checkSuffix(suffix: String): SsidProblem? {
            if (suffix.length < 2 || !suffix[0].isAsciiAlphanumeric() || !suffix[1].isAsciiAlphanumeric())
                return SsidProblem.BAD_START
            if ((PREFIX + suffix).toByteArray(Charsets.UTF_8).size > MAX_NAME_BYTES)
                return SsidProblem.TOO_LONG
            return null
        }

        /** Printable ASCII, at least 8 characters. null = valid. */
        fun checkPassword(password: String): PasswordProblem? = when {
            password.any { it.code !in 0x20..0x7E } -> PasswordProblem.NOT_ASCII
            password.length < 8 -> PasswordProblem.TOO_SHORT
            else -> null
        }

        private fun Char.isAsciiAlphanumeric(): Boolean = this in 'a'..'z' || this in 'A'..'Z' || this in '0'..'9'
    }
}
