/*
 * Holds history entries parsed from the older JSON format and converts them to
 * PhoneNumberHistoryInfo. readAllHistoryList fills listApply from a JSON string, then
 * getHistoryList copies it into the newer bean type.
 */
package com.coloros.sharescreen.connecting.initiator.history.bean

import android.text.TextUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.google.gson.Gson

import java.util.ArrayList

class ShareScreenHistoryInfoOld() {
    companion object {
        private const val TAG = "ShareScreenHistoryInfoOld"
    }

    var listApply: ArrayList<ApplyHistoryInfo> = ArrayList()

    /**
     * Builds fresh PhoneNumberHistoryInfo objects, so editing the returned list or its entries
     * leaves listApply unchanged.
     */
    fun getHistoryList(): ArrayList<PhoneNumberHistoryInfo> {
        val listHistory = ArrayList<PhoneNumberHistoryInfo>()
        if (!listApply.isEmpty()) {
            listApply.forEach {
                listHistory.add(
                    PhoneNumberHistoryInfo(
                        it.phoneNumber,
                        it.time
                    )
                )
            }
        }
        return listHistory
    }

    /**
     * A blank string leaves listApply as it was; if parsing throws after the clear, the exception
     * is logged and listApply stays empty.
     */
    fun readAllHistoryList(gson: Gson, repositoryString: String) {
        LogUtil.debug(TAG, "readAllHistoryList() $repositoryString")
        try {
            if (!TextUtils.isEmpty(repositoryString)) {
                listApply.clear()
                val oldInfo: ShareScreenHistoryInfoOld =
                    gson.fromJson(repositoryString, ShareScreenHistoryInfoOld::class.java)
                if (oldInfo.listApply.size > 1) {
                    oldInfo.listApply.sortByDescending { info ->
                        info.time
                    }
                }
                // The parsed list, sorted newest first, replaces the field rather than being
                // copied into it.
                listApply = oldInfo.listApply
            }
        } catch (e: Exception) {
            LogUtil.warn(TAG, "readAllHistoryList exception: $e")
        }
    }
}
