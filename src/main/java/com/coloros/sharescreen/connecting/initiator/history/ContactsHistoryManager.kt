/*
 * Keeps the history of shared phone numbers as an in-memory repository that is mirrored as JSON in
 * a secure preference. addPhoneNumber and removePhoneNumber change the repository and then write
 * back the JSON it returns. restoreHistory rebuilds the repository from the stored JSON and then
 * moves any legacy plain-preference history into it. getHistoryContactList restores first, then
 * turns each stored number into a contact on the IO dispatcher. Shared state is guarded by this
 * object's monitor, which the synchronized methods and the copy block in getHistoryContactList
 * both use.
 */
package com.coloros.sharescreen.connecting.initiator.history

import android.content.Context
import android.text.TextUtils
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.SharePreference
import com.coloros.sharescreen.common.utils.encrypt.SecureSharePreference
import com.coloros.sharescreen.connecting.initiator.history.bean.PhoneNumberHistoryInfo
import com.coloros.sharescreen.connecting.initiator.history.bean.ShareScreenHistoryInfoOld
import com.coloros.sharescreen.connecting.initiator.history.repository.BaseHistoryRepository
import com.coloros.sharescreen.connecting.initiator.history.repository.ShareScreenHistoryRepo
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import stats.Contact

private const val TAG = "ContactsHistoryManager"

/**
 * 已投电话列表记录数据管理类
 */
object ContactsHistoryManager {
    /**已投电话列表记录数据类*/
    private var secureHistoryWrapper: ShareScreenHistoryRepo = ShareScreenHistoryRepo()

    private val secureHistoryPreference =
        SecureSharePreference("sp_secure_history", "KeyApplyHistory")
    private val applyHistoryStore =
        SharePreference("sp_apply_history", "")

    private val gson: Gson = Gson()

    /**
     * Each read or assignment goes through the delegate's getValue and setValue, so every
     * assignment below is handed to the secure preference.
     */
    var secureHistory by secureHistoryPreference

    /**
     * Legacy history store. It is read only during migration and is set to an empty string once
     * migration runs.
     */
    var applyHistory by applyHistoryStore

    @Synchronized
    fun addPhoneNumber(phoneNo: String) {
        if (phoneNo.isBlank()) {
            LogUtils.error(TAG, "add() phoneNo empty.")
            return
        }
        val historyWrapper =
            getHistoryRepo()
        try {
            //先将记录添加至list中，并取出json字符串
            val historyStr: String? =
                historyWrapper.addHistory(gson, phoneNo, ShareScreenHistoryRepo::class.java)
            // A null or blank result leaves the stored JSON as it was, so the preference only
            // changes when the repository produces content.
            historyStr?.let {
                if (it.isNotBlank()) {
                    //再将json字符串存放至sp
                    secureHistory = it
                }
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "add() exception, e:$e")
        }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun compatToSecureHistory() {
        LogUtils.info(TAG, "compatToSecureHistoryInfo() $applyHistory, $secureHistory")
        // Migration runs only when legacy data exists and the secure store is empty. Clearing
        // applyHistory below makes every later call skip this block.
        if (applyHistory.isNotBlank() && secureHistory.isBlank()) {
            val compatibleSecureHistoryWrapper = ShareScreenHistoryRepo()
            val compatibleSecureHistoryList =
                compatibleSecureHistoryWrapper.readAllHistoryList(
                    gson,
                    applyHistory,
                    ShareScreenHistoryRepo::class.java
                )
            // Legacy text containing the marker is also parsed with the old format. Those entries
            // are appended to the ones the new format yielded, so the same string is read both
            // ways.
            if (hasListApplyHistory()) {
                val oldShareScreenHistoryInfo = ShareScreenHistoryInfoOld()
                oldShareScreenHistoryInfo.readAllHistoryList(gson, applyHistory)
                compatibleSecureHistoryList.getHistoryList().addAll(oldShareScreenHistoryInfo.getHistoryList())
            }
            val compatHistoryList = compatibleSecureHistoryList.getHistoryList()
            LogUtils.info(TAG, "compatToSecureHistoryInfo() compatHistoryList=$compatHistoryList")
            // When nothing was recovered, the secure store is not written, but the legacy store is
            // still cleared at the end of this block.
            if (compatHistoryList.isNotEmpty()) {
                // The migrated entries go into the live list, so memory matches the JSON written
                // next without another read.
                secureHistoryWrapper.getHistoryList().addAll(compatHistoryList)
                val historyChange = gson.toJson(
                    compatibleSecureHistoryList,
                    ShareScreenHistoryRepo::class.java
                )
                secureHistory = historyChange
            }
            applyHistory = ""
            LogUtils.info(
                TAG,
                "compatToSecureHistoryInfo() secureHistoryWrapper.getHistoryList()=${secureHistoryWrapper.getHistoryList()}"
            )
            LogUtils.info(TAG, "compatToSecureHistoryInfo() secureHistory=$secureHistory")
            LogUtils.info(TAG, "compatToSecureHistoryInfo() applyHistory=$applyHistory")
        }
    }

    @Synchronized
    fun removePhoneNumber(phoneNo: String) {
        if (phoneNo.isBlank()) {
            LogUtils.error(TAG, "remove() phoneNo empty.")
            return
        }
        val historyWrapper =
            getHistoryRepo()
        try {
            //先从list中移除，并取出json字符串
            val historyStr: String? =
                historyWrapper.removeHistory(gson, phoneNo, ShareScreenHistoryRepo::class.java)
            historyStr?.let {
                if (it.isNotBlank()) {
                    //再将json字符串存放至sp
                    secureHistory = it
                }
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "remove() exception, e:$e")
        }
    }

    @Synchronized
    fun restoreHistory() {
        val historyWrapper =
            getHistoryRepo()
        try {
            //从sp读出存入的json字符串
            val historyStr = secureHistory
            //将json字符串还原为ShareScreenHistoryRepo对象
            secureHistoryWrapper = historyWrapper.readAllHistoryList(
                gson,
                historyStr, ShareScreenHistoryRepo::class.java
            )
            LogUtils.info(TAG, "restore() $secureHistory $secureHistoryWrapper")
            //旧数据转新数据
            compatToSecureHistory()
        } catch (e: Exception) {
            LogUtils.error(TAG, "restore exception, e:$e")
        }
        LogUtils.debug(TAG, "restore(), historyList:${getHistoryList()}")
    }

    private fun hasListApplyHistory(): Boolean {
        return applyHistory.contains("listApply")
    }

    /**
     * 获取已投电话的列表信息
     *
     * @param context 上下文
     * @return 通话信息集合
     */
    suspend fun getHistoryContactList(context: Context): List<Contact> {
        return withContext(Dispatchers.IO) {
            val dataList = ArrayList<Contact>()
            // Storage is re-read on every call. The list is then copied under the same monitor as
            // add and remove, so the loop never iterates a list that is being changed.
            restoreHistory()
            val tmp = ArrayList<PhoneNumberHistoryInfo>()
            synchronized(ContactsHistoryManager) { tmp.addAll(getHistoryList()) }
            for (historyInfo in tmp) {
                if (TextUtils.isEmpty(historyInfo.phoneNumber)) {
                    continue
                }
                var contact = ContactsUtil.getContactByNumber(context, historyInfo.phoneNumber)
                // A number with no matching contact becomes a contact built from the number alone.
                // A matched contact with a blank number gets the stored number filled in.
                if (contact == null) {
                    contact = Contact("", historyInfo.phoneNumber, null)
                } else {
                    if (contact.phoneNumber.isBlank()) {
                        contact.phoneNumber = historyInfo.phoneNumber
                    }
                }
                dataList.add(contact)
            }
            dataList
        }
    }

    fun getHistoryList(): ArrayList<PhoneNumberHistoryInfo> {
        // Always reads through the current repository, so it reflects the latest restoreHistory
        // reassignment.
        return getHistoryRepo().getHistoryList()
    }

    fun getHistoryRepo(): BaseHistoryRepository {
        return secureHistoryWrapper
    }
}
