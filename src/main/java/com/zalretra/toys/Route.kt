/*
 * Defines every top-level destination of the shell and converts routes to and from text, so a
 * stack of routes can be stored as strings and rebuilt. Pages are the exception: they encode to
 * null and are identified only by a numeric key that the nav assigns. decode takes a predicate, so
 * a saved tool route is rebuilt only while that tool id is still known.
 */
package com.zalretra.toys

/**
 * Rutas de primer nivel del shell. Es una sealed interface cerrada:
 * el compilador exige cubrirlas todas en el `when` de [encode].
 *
 * Las páginas ([Page]) no tienen codificación: son referencias al
 * registro en memoria del nav por una clave.
 */
sealed interface Route {
    /** Portada. */
    data object Home : Route

    /** La pantalla de una herramienta. */
    data class Tool(val id: String) : Route

    /** Los ajustes de una herramienta. */
    data class ToolSettings(val id: String) : Route

    /** La página de ajustes del shell. */
    data object Settings : Route

    /** Ordenar y ocultar las herramientas de la portada. */
    data object HomeOrder : Route

    /** La página informativa del shell. */
    data object About : Route

    /**
     * Página registrada en memoria por el nav. [key] la asigna el nav y no se
     * codifica en [encode]; [title] es el título de la página.
     */
    data class Page(val key: Int, val title: Int) : Route

    /**
     * Codifica la ruta como texto. `null` para las páginas, que no se
     * codifican.
     */
    fun encode(): String? = when (this) {
        // These literals must match the ones tested in decode exactly, or a stored route would no
        // longer decode.
        Route.Home -> "home"
        Route.Settings -> "settings"
        Route.HomeOrder -> "homeOrder"
        Route.About -> "about"
        is Route.Tool -> "tool:$id"
        is Route.ToolSettings -> "toolSettings:$id"
        is Route.Page -> null
    }

    /**
     * La clave de estado de cada ruta: su codificación, o `page:<clave>`
     * para las páginas.
     */
    val stateKey: String get() = encode() ?: "page:${(this as Route.Page).key}"

    /**
     * decode lives on the companion because it builds a Route from text rather than from an
     * existing instance.
     */
    companion object {
        /**
         * Decodifica una ruta; `null` si no se reconoce o si la herramienta
         * no es conocida.
         */
        fun decode(text: String, knownTool: (String) -> Boolean): Route? = when {
            text == "home" -> Route.Home
            text == "settings" -> Route.Settings
            text == "homeOrder" -> Route.HomeOrder
            text == "about" -> Route.About
            // The prefix is stripped and the remaining id is passed to knownTool. For example,
            // "tool:clock" yields Tool("clock") only if the predicate accepts "clock"; otherwise
            // the result is null. "toolSettings:…" never reaches this branch, because its sixth
            // character is 'S', not ':'.
            text.startsWith("tool:") -> text.removePrefix("tool:").takeIf(knownTool)?.let(Route::Tool)
            text.startsWith("toolSettings:") -> text.removePrefix("toolSettings:")
                .takeIf(knownTool)?.let(Route::ToolSettings)
            else -> null
        }
    }
}
