/*
 * Maps each bridge phase to a shell run state and a label taken from StatusLabels.
 */
package com.zalretra.toys.directbridge

import com.zalretra.toys.core.RunState
import com.zalretra.toys.core.ToolStatus
import com.zalretra.toys.core.fill

/**
 * [BridgeUiState] → 셸 컴포넌트들이 읽는 상태. 문구는 [StatusLabels] 에서 가져온다.
 */
fun toolStatus(
    state: BridgeUiState,
    labels: StatusLabels,
): ToolStatus =
    when (state.phase) {
        Phase.OFF -> ToolStatus(RunState.IDLE, labels.off)
        Phase.STARTING -> ToolStatus(RunState.STARTING, labels.starting)
        Phase.RUNNING -> {
            val body =
                if (state.clients > 0) {
                    labels.runningWithDevices.fill("n" to state.clients)
                } else {
                    labels.running
                }
            ToolStatus(RunState.RUNNING, body)
        }
        Phase.ERROR ->
            ToolStatus(
                RunState.ERROR,
                labels.errorTitle(checkNotNull(state.error) { "오류 단계인데 오류 종류가 없어요" }),
            )
    }
