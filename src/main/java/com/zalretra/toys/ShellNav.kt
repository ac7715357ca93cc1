/*
 * Keeps the shell's navigation state in Compose-observable fields, so screens recompose when the
 * stack changes. A tool can carry one pending launch action, set by showTool and cleared when the
 * tool is left, when going home, or by consumeLaunchAction. Pages are composables held in an
 * in-memory map under increasing integer keys; only the key travels in the route, and each
 * openPage pruning drops entries whose route is no longer on the stack. Results from ShellActions
 * enter through onResult, which chooses between showing the tool, setting its launch action and
 * queuing a message.
 */
package com.zalretra.toys

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zalretra.toys.core.ActionResult
import kotlinx.coroutines.channels.Channel

/**
 * La navegación del shell: la pila de rutas, la acción de arranque pendiente
 * de una herramienta y el registro en memoria de las páginas.
 */
class ShellNav(initial: Backstack = Backstack()) {
    /** La pila de rutas. */
    var stack by mutableStateOf(initial)
        /**
         * Only this class replaces the stack, always with a new Backstack value returned by its
         * own operations.
         */
        private set

    /** Una acción de arranque pendiente: la herramienta y su acción. */
    private var launch by mutableStateOf<Pair<String, String>?>(null)

    /** Avisos breves del shell. */
    val messages = Channel<String>(Channel.BUFFERED)

    // Páginas registradas en memoria, por clave.
    private val pages = HashMap<Int, @Composable () -> Unit>()
    /**
     * Only ever incremented, so a key is never reused even after its page is pruned.
     */
    private var nextPageKey = 0

    /** Apila una ruta. */
    fun push(route: Route) { stack = stack.push(route) }

    /**
     * Vuelve un paso atrás; `false` si no hay adónde. Al salir de una
     * herramienta olvida la acción de arranque pendiente.
     */
    fun back(): Boolean {
        // pop returning null means there is nothing to go back to, and the stack is left
        // untouched.
        val shorter = stack.pop() ?: return false
        // This checks the top before replacing the stack, so it tests the route being left.
        // Leaving a Tool clears its pending launch.
        if (stack.top is Route.Tool) launch = null
        stack = shorter
        return true
    }

    /** Vuelve a la portada y olvida la acción de arranque pendiente. */
    fun goHome() {
        stack = Backstack()
        launch = null
    }

    /**
     * Muestra una herramienta en la pila y fija su acción de arranque
     * (o ninguna si [launchAction] es `null`).
     */
    fun showTool(toolId: String, launchAction: String? = null) {
        stack = stack.showTool(toolId)
        // With no launchAction, launch becomes null, which discards any action pending for a
        // previous tool.
        launch = launchAction?.let { toolId to it }
    }

    /**
     * La acción de arranque pendiente para esta herramienta, o null. No la
     * consume: eso lo hace [consumeLaunchAction].
     */
    fun launchActionFor(toolId: String): String? =
        launch?.takeIf { it.first == toolId }?.second

    /** Descarta la acción de arranque si pertenece a esta herramienta. */
    fun consumeLaunchAction(toolId: String) {
        // The id check keeps one tool from clearing an action that belongs to another.
        if (launch?.first == toolId) launch = null
    }

    /** Encola un aviso breve; `trySend` no suspende. */
    fun message(text: String) {
        // If the buffered channel is full, trySend fails and its result is ignored, so the notice
        // is not queued.
        messages.trySend(text)
    }

    /**
     * Aplica el resultado de una acción de la herramienta [toolId].
     * · [ActionResult.Done]: si la acción era externa, se muestra la herramienta.
     * · [ActionResult.OpenScreen]: se muestra la herramienta con [actionId] como
     *   acción de arranque.
     * · [ActionResult.Message]: si la acción era externa, se muestra la
     *   herramienta; el aviso se envía siempre.
     */
    fun onResult(toolId: String, actionId: String, result: ActionResult, fromExternal: Boolean) {
        when (result) {
            ActionResult.Done -> if (fromExternal) showTool(toolId)
            // This happens regardless of fromExternal. actionId stays pending for launchActionFor
            // until it is consumed, the tool is left, or goHome runs.
            ActionResult.OpenScreen -> showTool(toolId, launchAction = actionId)
            is ActionResult.Message -> {
                if (fromExternal) showTool(toolId)
                message(result.text)
            }
        }
    }

    /**
     * Abre una página en memoria: poda del registro las páginas que ya no
     * están en la pila, registra [content] con una clave nueva y apila su ruta.
     */
    fun openPage(title: Int, content: @Composable () -> Unit) {
        // For example, with keys {0, 1, 2} registered and only Page(2) still on the stack, the
        // keys shrink to {2} and the new page gets key 3.
        val alive = stack.routes.filterIsInstance<Route.Page>().map { it.key }.toSet()
        pages.keys.retainAll(alive)

        val key = nextPageKey++
        pages[key] = content
        push(Route.Page(key, title))
    }

    /** El composable de una clave registrada (null si ya no está). */
    fun page(key: Int): (@Composable () -> Unit)? = pages[key]
}
