package com.coloros.sharescreen.statemanager.phonestate

/**
 * 精确电话状态。
 */
data class LocalPreciseCallState(
    var ringingCallState: Int = -1,
    var foregroundCallState: Int= -1,
    var backgroundCallState: Int= -1
)
