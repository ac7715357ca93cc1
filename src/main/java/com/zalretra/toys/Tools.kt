/*
 * Keeps the fixed tool list in its declared order; byId returns the first tool with a matching id,
 * or null for a null or unknown id.
 */
package com.zalretra.toys

import com.zalretra.toys.core.Tool
import com.zalretra.toys.directbridge.DirectBridgeTool
import com.zalretra.toys.neuroreson.NeuroResonTool

/**
 * 도구를 **조립하는** 유일한 장소. 도구를 추가하면 여기에 한 줄 늘어난다.
 *
 * 쉘은 어떤 도구가 들어 있는지 모른다. 이 목록을 읽을 뿐이다.
 */
object Tools {
    val all: List<Tool> = listOf(
        DirectBridgeTool,
        NeuroResonTool,
    )

    fun byId(id: String?): Tool? = all.firstOrNull { it.id == id }
}
