/*
 * Shows toasts from any thread. Each method first returns with a warning when the context is null.
 * Otherwise it launches on Dispatchers.Main in a new CoroutineScope and uses the application
 * context. A textId of -1 means no toast. Only showShortToastNew throttles, and it uses the shared
 * lastToastTime.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import android.widget.Toast
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * toast show utils
 */
object ToastUtils {
    /**
     * Read and written only inside Main-dispatched coroutines, so checks and updates run one after
     * another.
     */
    var lastToastTime: Long = 0

    @JvmStatic
    fun showShortToastNew(context: Context?, textId: Int) {
        if (context == null) {
            LogUtils.warn("ToastUtils", "context is null")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val currentTimeMillis = System.currentTimeMillis()
            // skip if a toast was shown less than a second ago
            if (currentTimeMillis - lastToastTime < 1000L) {
                return@launch
            }
            // The time is stored before the -1 check, so a -1 call still blocks toasts for the
            // next second.
            lastToastTime = currentTimeMillis
            if (textId != -1) {
                Toast.makeText(context.applicationContext, textId, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @JvmStatic
    fun showShortToastWithVariable(context: Context?, text: String) {
        if (context == null) {
            LogUtils.warn("ToastUtils", "context is null")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun showLongToast(context: Context?, textId: Int) {
        if (context == null) {
            LogUtils.warn("ToastUtils", "context is null")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            if (textId != -1) {
                Toast.makeText(context.applicationContext, textId, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun showShortToast(context: Context?, textId: Int) {
        if (context == null) {
            LogUtils.warn("ToastUtils", "context is null")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            if (textId != -1) {
                Toast.makeText(context.applicationContext, textId, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
