/*
 * Models every message kind sent to the peer as a sealed subclass with its own type number, 1 to
 * 13 in declaration order, so each number maps back to exactly one class. Three kinds,
 * AllowControlData, SwitchRoleData and RequestControlData, override isNeedReply to true, and all
 * others keep the false default.
 */
package com.oplus.sharescreen.domain.entities.datatransfer

import androidx.annotation.Keep

/**
 * A message exchanged with the peer. dataType is the "data_transfer_type" number DataTransferManager
 * writes beside the "data" object; it and isNeedReply are getters without fields, so Gson writes and
 * reads only the fields of the concrete class.
 */
@Keep
sealed class TransferData {

    /**
     * Each subclass returns a distinct constant, and reusing a number would make two kinds
     * indistinguishable by this value.
     */
    abstract val dataType: Int

    // 需要对端回复的功能项（会被重复发送直到收到回复）
    open val isNeedReply: Boolean
        get() = false

    /**
     * Every property has a default, so Kotlin generates a no-argument constructor that Gson can
     * use when decoding.
     */
    @Keep
    data class KeyClickData(var keyCode: Int = 0) : TransferData() {
        override val dataType get() = 1
    }

    @Keep
    data class AllowControlData(var allowControl: Boolean = false) : TransferData() {
        override val dataType get() = 2
        override val isNeedReply get() = true
    }

    @Keep
    data class ScreenLockData(var isLocked: Boolean = false) : TransferData() {
        override val dataType get() = 3
    }

    @Keep
    data class OperateTraceData(var operateTrace: Boolean = false) : TransferData() {
        override val dataType get() = 4
    }

    @Keep
    data class SupportFunctionData(var supportFunction: Int = 0) : TransferData() {
        override val dataType get() = 5
    }

    @Keep
    data class SwitchRoleData(var flagSwitchData: Int = 0) : TransferData() {
        override val dataType get() = 6
        override val isNeedReply get() = true
    }

    @Keep
    data class RequestControlData(var requestControlState: Int = 0) : TransferData() {
        override val dataType get() = 7
        override val isNeedReply get() = true
    }

    @Keep
    data class ResolutionData(var resolution: String = "") : TransferData() {
        /**
         * A decoded message that lacks this field keeps the empty-string default from the
         * no-argument constructor.
         */
        override val dataType get() = 8
    }

    @Keep
    data class ReplyData(var receivedDataType: Int = 0) : TransferData() {
        /**
         * ReplyData itself keeps isNeedReply false.
         */
        override val dataType get() = 9
    }

    @Keep
    data class DensityData(var density: Float = 0f) : TransferData() {
        override val dataType get() = 10
    }

    @Keep
    data class ShareInAppData(var dataNumber: Int = 0) : TransferData() {
        override val dataType get() = 11
    }

    @Keep
    data class SecurityPageData(var isSecurityPage: Boolean = false) : TransferData() {
        override val dataType get() = 12
    }

    @Keep
    data class RetryFunctionData(var supportData: Int = 0) : TransferData() {
        override val dataType get() = 13
    }
}
