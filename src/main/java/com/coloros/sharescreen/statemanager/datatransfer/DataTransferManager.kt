/*
 * Converts share-screen transfer messages between JSON strings and TransferData objects. Outgoing
 * data is wrapped in FormattedTransferData, which Gson writes as a JSON object with
 * data_transfer_type and data keys. Incoming text is parsed, its type number is checked, and its
 * data member is decoded into the TransferData subclass for that number. Parsing logs and returns
 * null on any failure; when decoding succeeds, it gives the object to the optional callback and
 * then returns it. Callers share one instance through getInstance.
 */
package com.coloros.sharescreen.statemanager.datatransfer

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData

/**
 * The constructor stays reachable for tests; other code shares the one instance held by
 * InstanceHolder and returned by getInstance.
 */
open class DataTransferManager @VisibleForTesting constructor() {

    companion object {
        private const val TAG = "DataTransferManager"
        private val instance = InstanceHolder.manager

        fun getInstance(): DataTransferManager {
            return instance
        }
    }

    interface TransferDataCallback {
        fun onTransferData(data: TransferData)
    }

    private object InstanceHolder {
        val manager = DataTransferManager()
    }

    /**
     * Expects text such as {"data_transfer_type":8,"data":{...}}. The type must be 1 to 14, and
     * the data member is turned back into a JSON string and decoded by type. A missing type
     * becomes -1 and is rejected, and a missing data member gives a null string and is rejected.
     * Malformed JSON or a non-numeric type throws inside the try and ends in null.
     */
    fun parseRemoteData(remoteData: String, callback: TransferDataCallback?): TransferData? {
        try {
            val parser = JsonParser()
            val element: JsonElement = parser.parse(remoteData)
            if (!element.isJsonObject){
                LogUtil.error(TAG, "receive data, wrong format!")
                return null
            }
            val jsonType = element.asJsonObject["data_transfer_type"]
            val type: Int = jsonType?.asInt ?: -1
            LogUtil.debug(TAG, "receive data, type:$type")
            if (!isValidType(type)) {
                LogUtil.error(TAG, "receive data, valid type!")
                return null
            }

            val jsonData = if (element.isJsonObject) element.asJsonObject.get("data") else null
            val dataStr: String? = jsonData?.toString()
            LogUtil.info(TAG, "receive data, data:$dataStr")
            if (dataStr.isNullOrBlank()) {
                LogUtil.error(TAG, "empty data! type:$type")
                return null
            }
            // Null here means the type has no branch in toTransferData or Gson produced nothing,
            // and the callback is skipped.
            val data = toTransferData(type, dataStr)
            if (data != null){
                callback?.onTransferData(data)
            } else{
                LogUtil.error(TAG, "null data obj, type:$type")
            }
            return data
        } catch (e: Exception) {
            LogUtil.info(TAG, "parser remote data error:$e")
        }
        return null
    }

    /**
     * Passing e rethrows it inside the try, so it takes the same logging and null path as a real
     * Gson failure. With e left null, the result is the JSON of the envelope holding type, dataObj
     * and the builtin field.
     */
    open fun formatTransferData(type: Int, dataObj: TransferData, e: Exception? = null): String? {
        try {
            if (e != null) {
                throw e
            }
            val data = FormattedTransferData(type, dataObj)
            val gson = Gson()
            return gson.toJson(data)
        } catch (e: Exception) {
            LogUtil.error(TAG, "formatTransferData exception:" + e)
        }
        return null
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun isValidType(type: Int): Boolean {
        return (1 <= type && type < 15)
    }

    /**
     * Picks the Gson target class from the type number, for example 8 as ResolutionData and 9 as
     * ReplyData. A type with no branch, such as 14, leaves ret null.
     */
    private fun toTransferData(type: Int, json: String): TransferData? {
        val gson = Gson()
        var ret: TransferData? = null
        when (type) {
            1 -> {
                ret = gson.fromJson<TransferData.KeyClickData>(json, TransferData.KeyClickData::class.java)
            }
            2 -> {
                ret = gson.fromJson<TransferData.AllowControlData>(json, TransferData.AllowControlData::class.java)
            }
            3 -> {
                ret = gson.fromJson<TransferData.ScreenLockData>(json, TransferData.ScreenLockData::class.java)
            }
            4 -> {
                ret = gson.fromJson<TransferData.OperateTraceData>(json, TransferData.OperateTraceData::class.java)
            }
            5 -> {
                ret = gson.fromJson<TransferData.SupportFunctionData>(json, TransferData.SupportFunctionData::class.java)
            }
            6 -> {
                ret = gson.fromJson<TransferData.SwitchRoleData>(json, TransferData.SwitchRoleData::class.java)
            }
            7 -> {
                ret = gson.fromJson<TransferData.RequestControlData>(json, TransferData.RequestControlData::class.java)
            }
            8 -> {
                ret = gson.fromJson<TransferData.ResolutionData>(json, TransferData.ResolutionData::class.java)
            }
            9 -> {
                ret = gson.fromJson<TransferData.ReplyData>(json, TransferData.ReplyData::class.java)
            }
            10 -> {
                ret = gson.fromJson<TransferData.DensityData>(json, TransferData.DensityData::class.java)
            }
            11 -> {
                ret = gson.fromJson<TransferData.ShareInAppData>(json, TransferData.ShareInAppData::class.java)
            }
            12 -> {
                ret = gson.fromJson<TransferData.SecurityPageData>(json, TransferData.SecurityPageData::class.java)
            }
            13 -> {
                ret = gson.fromJson<TransferData.RetryFunctionData>(json, TransferData.RetryFunctionData::class.java)
            }
        }
        return ret
    }

    @Keep
    data class FormattedTransferData<T : TransferData>(
        @SerializedName("data_transfer_type") var type: Int,
        @SerializedName("data") var data: T
    ) {
        // 内置 value: true    非内置 value: false
        var builtin: String = "false"

        /**
         * Compares only type and data, so envelopes that differ only in builtin are equal;
         * hashCode uses the same pair.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FormattedTransferData<*>) return false

            if (type != other.type) return false
            if (data != other.data) return false
            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "transferData:[data_transfer_type:" + type + ", data:" + data + "]"
        }
    }
}
