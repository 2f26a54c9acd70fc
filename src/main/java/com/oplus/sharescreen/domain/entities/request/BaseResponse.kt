package com.oplus.sharescreen.domain.entities.request

import androidx.annotation.Keep

/**
 * Wrapper that holds the base top response info.
 * Represents the base response information provided by the server
 */
@Keep
data class BaseResponse(
    var code: Int = -1,
    var msg: String = "",
    var data: String = "",
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is BaseResponse) {
            return false
        }

        if (code != other.code)
            return false

        if (msg != other.msg)
            return false

        if (data != other.data)
            return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the three fields compared by equals as (code * 31 + msg) * 31 + data, so equal
        // responses always hash alike.
        return (code.hashCode() * 31 + msg.hashCode()) * 31 + data.hashCode()
    }

    /**
     * msg and data are printed in full.
     */
    override fun toString(): String {
        return "BaseResponse{code=$code, msg=$msg, data=$data}"
    }
}
