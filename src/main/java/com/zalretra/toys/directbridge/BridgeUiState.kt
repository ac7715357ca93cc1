package com.zalretra.toys.directbridge

/** 화면과 서비스가 공유하는 실행 상태 — [BridgeState] 가 보유한다. */
data class BridgeUiState(
    val phase: Phase = Phase.OFF,
    val ownerAddress: String = BridgeConfig.DEFAULT_OWNER_ADDRESS,
    val clients: Int = 0,
    val devices: List<ConnectedDevice> = emptyList(),
    val bytes: Long = 0L,
    val internet: InternetSource = InternetSource.NONE,
    val error: BridgeError? = null,
)
