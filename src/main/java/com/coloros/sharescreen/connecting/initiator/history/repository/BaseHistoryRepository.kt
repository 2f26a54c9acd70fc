/*
 * Keeps a newest-first list of phone numbers and returns the whole repository as JSON after each
 * change. Subclasses supply the list through getHistoryList, which every method calls repeatedly
 * and mutates, so it must return the same backing list each time. readAllHistoryList parses a
 * stored string into a fresh instance that addHistory and removeHistory then edit.
 */
package com.coloros.sharescreen.connecting.initiator.history.repository

import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.initiator.history.bean.PhoneNumberHistoryInfo
import com.google.gson.Gson

abstract class BaseHistoryRepository {
    companion object {
        private const val TAG = "BaseHistoryRepository"

        private const val MAX_HIS_NUM = 3
    }

    abstract fun getHistoryList(): ArrayList<PhoneNumberHistoryInfo>

    fun <T : BaseHistoryRepository> addHistory(
        gson: Gson,
        phoneNumber: String?,
        clazz: Class<T>
    ): String? {
        if (phoneNumber.isNullOrBlank()) {
            return null
        }
        val newPhoneNumber = phoneNumber.trimAll()
        val mobileNumberHistoryInfo = PhoneNumberHistoryInfo(
            newPhoneNumber,
            System.currentTimeMillis()
        )
        // A number already present only has its time refreshed, so it is not added twice.
        // Otherwise, when the list holds exactly MAX_HIS_NUM entries, the last is dropped first,
        // which is the oldest because the list is kept sorted newest first. Example: [A t3, B t2,
        // C t1] plus D removes C, adds D, and sorting gives [D, A, B].
        val numberInfo = getHistoryList().find { it.phoneNumber == mobileNumberHistoryInfo.phoneNumber }
        if (numberInfo == null) {
            if (getHistoryList().size == MAX_HIS_NUM) {
                getHistoryList().removeAt(MAX_HIS_NUM - 1)
            }
            getHistoryList().add(mobileNumberHistoryInfo)
        } else {
            numberInfo.time = mobileNumberHistoryInfo.time
        }
        if (getHistoryList().size > 1) {
            getHistoryList().sortByDescending {
                it.time
            }
        }
        // Serializes this repository as clazz; a blank or null number instead returns null with
        // nothing changed.
        return gson.toJson(this, clazz)
    }

    fun <T : BaseHistoryRepository> removeHistory(
        gson: Gson,
        phoneNumber: String?,
        clazz: Class<T>
    ): String? {
        if (phoneNumber.isNullOrBlank()) {
            return null
        }
        val newPhoneNumber = phoneNumber.trimAll()
        val mobileNumberHistoryInfo = PhoneNumberHistoryInfo(
            newPhoneNumber,
            System.currentTimeMillis()
        )
        // Entries with other numbers are copied out and re-added in the same order, so the
        // newest-first sort is kept.
        val arrayList = ArrayList<PhoneNumberHistoryInfo>()
        getHistoryList().forEach {
            if (it.phoneNumber != mobileNumberHistoryInfo.phoneNumber) {
                arrayList.add(it)
            }
        }
        getHistoryList().clear()
        arrayList.forEach {
            getHistoryList().add(it)
        }
        return gson.toJson(this, clazz)
    }

    fun <T : BaseHistoryRepository> readAllHistoryList(
        gson: Gson, repositoryString: String,
        clazz: Class<T>
    ): T {
        try {
            // Clears this instance's list but returns a separate parsed object sorted newest
            // first; a blank string or a parse exception yields a new empty instance, which needs
            // clazz to have a no-arg constructor.
            getHistoryList().clear()
            if (repositoryString.isNotBlank()) {
                val tempRepo: T = gson.fromJson(repositoryString, clazz)
                if (tempRepo.getHistoryList().size > 1) {
                    tempRepo.getHistoryList().sortByDescending {
                        it.time
                    }
                }
                return tempRepo
            }
        } catch (e: Exception) {
            LogUtil.warn(TAG, "readAllHistoryList() Exception=$e")
        }
        return clazz.newInstance()
    }
}
