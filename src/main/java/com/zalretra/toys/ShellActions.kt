/*
 * Carries out tool actions and system intents on behalf of the shell. run and runExternal both
 * call Tool.perform with the activity and pass the ActionResult to ShellNav.onResult. They differ
 * only in the fromExternal flag, which lets the nav decide whether to bring the tool onto screen.
 * Every intent goes through start, which turns a missing handler into false instead of an
 * exception.
 */
package com.zalretra.toys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import com.zalretra.toys.core.Tool

/**
 * Servicios de sistema y navegación que el shell presta a las herramientas,
 * reenviando el resultado de cada acción al [nav].
 */
class ShellActions(
    private val activity: ComponentActivity,
    private val nav: ShellNav,
) {
    /** Ejecuta una acción de la herramienta y pasa su resultado al [nav]. */
    fun run(tool: Tool, actionId: String) {
        nav.onResult(tool.id, actionId, tool.perform(activity, actionId), fromExternal = false)
    }

    /**
     * Ejecuta una acción lanzada desde fuera de la pantalla de la herramienta;
     * el [nav] trata su resultado como externo.
     */
    fun runExternal(tool: Tool, actionId: String) {
        // The same path as run; only fromExternal = true changes how the nav reacts to Done and
        // Message.
        nav.onResult(tool.id, actionId, tool.perform(activity, actionId), fromExternal = true)
    }

    /**
     * Opens the system notification settings page for this app's package. If no activity handles
     * it, start returns false and nothing else happens.
     */
    fun openNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        start(intent)
    }

    /** Abre un enlace en el navegador del usuario; avisa si no hay ninguno. */
    fun openLink(url: String) {
        // Only openLink reports a failure to the user, through the nav's message channel.
        if (!start(Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            nav.message(activity.getString(R.string.link_open_failed))
        }
    }

    /** Arranca una actividad; `false` si ninguna app atiende el intent. */
    private fun start(intent: Intent): Boolean = try {
        // startActivity throws ActivityNotFoundException when no app resolves the intent. That
        // exception is the only one caught here, so any other error still propagates.
        activity.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }

    /** Versión del propio paquete; `null` si no se pudo leer. */
    val versionName: String?
        get() = try {
            // Flags 0 requests basic package info; any Throwable from the lookup makes the getter
            // return null.
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (_: Throwable) {
            null
        }

    /** Si el idioma por app se puede elegir (API 33+). */
    val canPickLanguage: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** Abre el selector de idioma del sistema; no hace nada si [canPickLanguage] es falso. */
    fun openLanguageSettings() {
        // ACTION_APP_LOCALE_SETTINGS exists only from API 33, which is why canPickLanguage gates
        // it.
        if (!canPickLanguage) return
        start(Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
