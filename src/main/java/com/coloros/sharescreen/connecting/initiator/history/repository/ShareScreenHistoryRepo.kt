/*
 * Concrete history repository whose getHistoryList always returns the shareScreenHistoryList
 * field, the single list that the base class edits and Gson serializes.
 */
package com.coloros.sharescreen.connecting.initiator.history.repository

import com.coloros.sharescreen.connecting.initiator.history.bean.PhoneNumberHistoryInfo

import java.util.ArrayList

class ShareScreenHistoryRepo : BaseHistoryRepository() {

    var shareScreenHistoryList: ArrayList<PhoneNumberHistoryInfo> = ArrayList()

    override fun getHistoryList(): ArrayList<PhoneNumberHistoryInfo> {
        return shareScreenHistoryList
    }
}
