/*
 * Wraps phone-number history in listApply; getHistoryList returns that same mutable list, not a
 * copy.
 */
package com.oplus.sharescreen.domain.entities.history

import java.util.ArrayList

class ShareScreenHistoryInfoV1 {
    var listApply: ArrayList<PhoneNumberHistoryInfo> = ArrayList<PhoneNumberHistoryInfo>()
    fun getHistoryList() : ArrayList<PhoneNumberHistoryInfo> {
        return listApply
    }
}
