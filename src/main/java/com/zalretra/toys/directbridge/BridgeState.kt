/*
 * Holds one process-wide state flow. Writers change it only through update, which applies a pure
 * transform atomically, and screens observe it read-only through state.
 */
package com.zalretra.toys.directbridge

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * 서비스가 쓰고 화면이 읽는 실행 상태 홀더.
 *
 * [update] 는 compare-and-set 재시도라 동시에 일어난 두 갱신이 서로의 변경을
 * 덮어쓰지 않는다.
 */
object BridgeState {
    private val _state = MutableStateFlow(BridgeUiState())

    /** 화면이 구독할 현재 상태. */
    val state: StateFlow<BridgeUiState> = _state

    /** 현재 상태에 [change] 를 적용해 원자적으로 바꾼다. */
    fun update(change: (BridgeUiState) -> BridgeUiState) {
        _state.update(change)
    }

    /** 오류 단계로 바꾸고 오류 종류를 기록한다. */
    fun showError(error: BridgeError) {
        // Only phase and error change; clients, devices and the other fields keep their current
        // values.
        update { it.copy(phase = Phase.ERROR, error = error) }
    }
}
