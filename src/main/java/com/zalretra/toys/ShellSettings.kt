/*
 * Loads the shell settings from SharedPreferences into Compose-observable fields when constructed,
 * so reads never touch storage. Every update method writes the new value to its field and then to
 * prefs through the edit extension, keeping the two in step.
 */
package com.zalretra.toys

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import com.zalretra.toys.core.ThemeMode

/**
 * Los ajustes del shell, guardados en SharedPreferences. Cada mutador
 * actualiza su dato observable y lo persiste a la vez.
 */
class ShellSettings(private val prefs: SharedPreferences) {
    var themeMode by mutableStateOf(ThemeMode.from(prefs.getString(THEME, null)))
        private set
    /**
     * If running_first was never saved, it defaults to true.
     */
    var runningFirst by mutableStateOf(prefs.getBoolean(RUNNING_FIRST, true))
        private set
    /**
     * Splitting an empty string yields [""], which the blank filter removes, giving an empty list.
     * "a,b" yields [a, b]; an id containing a comma would come back as two entries.
     */
    var order by mutableStateOf(
        (prefs.getString(ORDER, "") ?: "").split(SEP).filter(String::isNotBlank)
    )
        private set
    /**
     * The stored set is copied into a new set rather than kept as the instance returned by prefs.
     */
    var hidden by mutableStateOf(prefs.getStringSet(HIDDEN, emptySet())?.toSet() ?: emptySet())
        private set

    fun updateTheme(mode: ThemeMode) {
        themeMode = mode
        prefs.edit { putString(THEME, mode.key) }
    }

    fun updateRunningFirst(value: Boolean) {
        runningFirst = value
        prefs.edit { putBoolean(RUNNING_FIRST, value) }
    }

    fun updateOrder(ids: List<String>) {
        order = ids
        prefs.edit { putString(ORDER, ids.joinToString(SEP)) }
    }

    fun updateHidden(id: String, hide: Boolean) {
        // Builds a new set, so the state sees a new value and putStringSet receives a fresh
        // instance. Hiding an already hidden id leaves the set unchanged.
        hidden = if (hide) hidden + id else hidden - id
        prefs.edit { putStringSet(HIDDEN, hidden) }
    }

    companion object {
        private const val THEME = "theme"
        private const val RUNNING_FIRST = "running_first"
        private const val ORDER = "order"
        private const val HIDDEN = "hidden"
        private const val SEP = ","

        /** Nombre del archivo de preferencias del shell. */
        const val FILE = "shell"
    }
}
