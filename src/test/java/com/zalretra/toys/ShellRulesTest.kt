/*
 * Checks two pure shell rules off the device: how saved back stack text is read back, and how home
 * tool ids are ordered, filtered, hidden and moved.
 */
package com.zalretra.toys

import org.junit.Assert.assertEquals
import org.junit.Test

class ShellRulesTest {
    @Test
    fun backstackDecodeKeepsHomeAtTheBottomAndSkipsBadLinesAndUnknownTools() {
        val stack = Backstack().showTool("a").push(Route.ToolSettings("a")).push(Route.Page(1, 2))
        // The appended lines are a second home, an unreadable line, a tool the predicate rejects
        // and a settings route it accepts; only the last is kept, and the Page route does not come
        // back either.
        val text = stack.encode() + "\nhome\ngarbage\ntool:gone\ntoolSettings:a"
        assertEquals(
            listOf(Route.Home, Route.Tool("a"), Route.ToolSettings("a"), Route.ToolSettings("a")),
            Backstack.decode(text) { it == "a" }.routes,
        )
        // Null text yields a stack equal to a fresh one.
        assertEquals(Backstack(), Backstack.decode(null) { true })
        assertEquals(null, Backstack().pop())
    }

    @Test
    fun homeLayoutOrdersBySavedIdsDropsUnknownAndHiddenAndCanPutRunningFirst() {
        val tools = listOf("a", "b", "c")
        // Saved ids lead in saved order, unknown x and the repeated c drop, and the rest follow in
        // their given order.
        assertEquals(listOf("c", "a", "b"), HomeLayout.ordered(tools, listOf("c", "x", "c")))
        // Hidden a drops; with the flag set, running b moves ahead of saved c.
        assertEquals(listOf("b", "c"), HomeLayout.arrange(tools, listOf("c"), setOf("a"), true, setOf("b")))
        assertEquals(listOf("c", "b"), HomeLayout.arrange(tools, listOf("c"), setOf("a"), false, setOf("b")))
        // A shift of -5 clamps to the front.
        assertEquals(listOf("b", "a", "c"), HomeLayout.move(tools, "b", -5))
        assertEquals(tools, HomeLayout.move(tools, "x", 1))
    }
}
