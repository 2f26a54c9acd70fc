/*
 * Keeps a list of distinct slot strings in memory and mirrors it as JSON in a
 * SecureSharePreference-backed property. Construction loads the stored JSON once. After that, add
 * appends a new non-blank value and rewrites the whole JSON, while getSlots reads only memory.
 */
package app.verify

import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.encrypt.SecureSharePreference
import com.google.gson.Gson

class VerifiedInfoRepository {
    private val gson = Gson()
    private val spStore = SecureSharePreference("sp_verify_info", "KeyVerifyInfo")
    private var spVerifyInfo: String by spStore
    private var verifyInfo = VerifiedInfo()

    //创建时加载缓存的数据到内存中，减少IO读写逻辑
    init {
        restore()
    }

    fun add(slotNum: String) {
        LogUtil.debug(
            TAG,
            "add(): ${LogUtil.maskMobile(slotNum)}, ${verifyInfo.describe()}"
        )
        // Blank values and values already present are ignored, and nothing is written for them.
        if (slotNum.isNotBlank() && !verifyInfo.slots.contains(slotNum)) {
            verifyInfo.slots.add(slotNum)
            try {
                // If serializing or storing fails, the value stays in the in-memory list but not
                // in storage.
                spVerifyInfo = gson.toJson(verifyInfo, VerifiedInfo::class.java)
            } catch (e: Exception) {
                LogUtil.error(TAG, "add() exception=$e")
            }
        }
    }

    @VisibleForTesting
    fun restore(infoStr: String = spVerifyInfo): List<String> {
        try {
            if (infoStr.isNotBlank()) {
                verifyInfo = gson.fromJson(infoStr, VerifiedInfo::class.java)
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "restore() exception=$e")
        }
        LogUtil.debug(TAG, "restore() end: ${verifyInfo.describe()}")
        return verifyInfo.slots
    }

    fun getSlots(): List<String> {
        return verifyInfo.slots
    }

    companion object {
        private const val TAG = "VerifiedInfoRepository"
    }
}
