/*
 * Bridges callers that hold a back dispatcher and callback only as Any? values to
 * OnBackInvokedDispatcher: registering and unregistering do nothing when either argument is null
 * or of the wrong type. toBackCallback wraps a Runnable so the resulting callback runs it on each
 * back invocation.
 */
package cydeno

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
object BackInvokeCompat {
    @JvmStatic
    @DoNotInline
    fun registerCallback(dispatcher: Any?, priority: Int, callback: Any?) {
        val dis = dispatcher as? OnBackInvokedDispatcher
        val cb = callback as? OnBackInvokedCallback
        if (cb != null && dis != null) {
            dis.registerOnBackInvokedCallback(priority, cb)
        }
    }

    @JvmStatic
    @DoNotInline
    fun unregisterCallback(dispatcher: Any?, callback: Any?) {
        val dis = dispatcher as? OnBackInvokedDispatcher
        val cb = callback as? OnBackInvokedCallback
        if (cb != null && dis != null) {
            dis.unregisterOnBackInvokedCallback(cb)
        }
    }

    @JvmStatic
    @DoNotInline
    fun toBackCallback(runnable: Runnable): OnBackInvokedCallback {
        return OnBackInvokedCallback { runnable.run() }
    }
}
