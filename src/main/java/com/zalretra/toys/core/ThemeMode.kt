/*
 * Maps stored keys to modes; null or unknown keys fall back to SYSTEM.
 */
package com.zalretra.toys.core

enum class ThemeMode(val key: String) {
    SYSTEM("system"), LIGHT("light"), DARK("dark");

    companion object {
        fun from(key: String?): ThemeMode = entries.find { it.key == key } ?: SYSTEM
    }
}
