/*
 * Base service for push data messages: it logs its own creation and destruction, and passes the
 * content string of each message to the subclass's handleContent. Subclasses decide what the
 * content means; this class only drops messages whose content is null and logs whether the text is
 * blank.
 */
package com.oplus.sharescreen.data.push.service

import android.content.Context
import com.coloros.sharescreen.common.utils.LogUtil
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

/**
 * AbstractPushService, processor for push message
 */
abstract class AbstractPushService : DataMessageCallbackService() {

    companion object {
        private const val TAG = "AbstractPushService"
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.info(TAG, "onCreate()")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.info(TAG, "onDestroy()")
    }

    /**
     * Called once per processed message, on the thread processMessage runs on; blank strings still
     * reach it.
     */
    abstract fun handleContent(content: String)

    override fun processMessage(context: Context, message: DataMessage) {
        // A message without content is ignored, so handleContent is
        // never called with null.
        val content = message.content ?: return
        LogUtil.info(TAG, "processMessage() content.isNotBlank=${content.isNotBlank()}")
        handleContent(content)
    }
}
