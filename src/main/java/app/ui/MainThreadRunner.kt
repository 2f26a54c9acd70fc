/*
 * Runs a one-argument callback later on the main thread through one shared main-looper Handler.
 */
package app.ui

import android.os.Handler
import android.os.Looper

object MainThreadRunner {
    private val mainHandler = Handler(Looper.getMainLooper())

    // 在主线程中执行 block(arg)
    fun <T> postToMain(block: (T) -> Unit, arg: T) {
        mainHandler.post { block(arg) }
    }
}
