/*
 * Stores device display names in the private "devices" SharedPreferences under two key prefixes. A
 * process-wide instance comes from get(). User aliases are exposed as a StateFlow that is rebuilt
 * from the prefs after each setAlias. Learned names are read on demand by remembered and written
 * by remember, only for keys starting "mac:", as "KIND|name" strings.
 */
package com.zalretra.toys.directbridge

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The names shown for devices, and the memory behind them.
 *
 * Two kinds of names live here, kept apart on purpose:
 *
 *  - **Learned** — found on the network, stored under a MAC key (`auto/`), so a device keeps its
 *    name across sessions.
 *  - **Kept** — names the user chose (`alias/`).
 */
class DeviceNames private constructor(context: Context) {

  private val prefs = context.getSharedPreferences("devices", Context.MODE_PRIVATE)

  /**
   * Read synchronously from the prefs at construction.
   */
  private val _aliases = MutableStateFlow(loadAliases())
  val aliases: StateFlow<Map<String, String>> = _aliases

  /** The name we gave [key], or null to discard it and let the learned name show again. */
  fun setAlias(key: String, name: String?) {
    // A blank or whitespace-only name counts as null and removes the alias.
    val value = name?.trim()?.takeIf { it.isNotEmpty() }
    prefs.edit {
      if (value == null) {
        remove(ALIAS + key)
      } else {
        putString(ALIAS + key, value)
      }
    }
    // Reloads the whole map from the prefs rather than patching it, so the flow always matches
    // what is stored.
    _aliases.value = loadAliases()
  }

  /** The name and kind of a device remembered from an earlier network. Only MAC keys are stored. */
  fun remembered(key: String): FoundName? {
    if (!key.startsWith("mac:")) return null
    val stored = prefs.getString(AUTO + key, null) ?: return null
    // An unknown kind falls back to OTHER.
    val kind = DeviceKind.entries.firstOrNull { it.name == stored.substringBefore('|') }
      ?: DeviceKind.OTHER
    // Splits at the first '|': "TABLET|Den|iPad" gives TABLET and "Den|iPad". With no '|', both
    // calls return the whole string, so the kind falls back to OTHER.
    return FoundName(stored.substringAfter('|'), kind)
  }

  /** Keeps a learned name across sessions. Never overwrites what [setAlias] kept. */
  fun remember(key: String, found: FoundName) {
    if (!key.startsWith("mac:")) return
    val stored = "${found.kind.name}|${found.name}"
    // Skips the write when the stored value is unchanged, because the tracker calls this on every
    // tick.
    if (prefs.getString(AUTO + key, null) == stored) return
    prefs.edit { putString(AUTO + key, stored) }
  }

  /**
   * prefs.all also holds the auto/ entries; only String values under alias/ are kept, with the
   * prefix stripped.
   */
  private fun loadAliases(): Map<String, String> = prefs.all
    .mapNotNull { (key, value) ->
      if (key.startsWith(ALIAS) && value is String) key.removePrefix(ALIAS) to value else null
    }
    .toMap()

  companion object {
    private const val ALIAS = "alias/"
    private const val AUTO = "auto/"

    @Volatile
    private var instance: DeviceNames? = null

    fun get(context: Context): DeviceNames =
      instance ?: synchronized(this) {
        // Double-checked under the lock; the application context is held so the singleton keeps no
        // Activity alive.
        instance ?: DeviceNames(context.applicationContext).also { instance = it }
      }
  }
}
