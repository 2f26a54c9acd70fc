/*
 * Reads the bundled notice.txt asset in full on each call and publishes its text through a
 * LiveData string that starts empty; a failed read is only logged, so the previous text stays.
 */
package com.coloros.sharescreen.viewmodel

import androidx.lifecycle.MutableLiveData
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.utils.LogUtil

class OpenSourceViewModel(): BaseViewModel() {

    companion object {
        private const val TAG = "OpenSourceViewModel"
    }

    val content = MutableLiveData<String>("")

    fun loadContentFromAssets() {
        try {
            BaseApplication.instance.assets.open("notice.txt").use { stream ->
                val bytes = stream.readBytes()
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                val txt = String(bytes)
                // postValue allows calling this off the main thread; observers receive the text
                // later, not during this call.
                content.postValue(txt)
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "exception when getContentFromAssets: ${e.message}")
        }
    }
}
